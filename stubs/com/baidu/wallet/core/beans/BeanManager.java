/*
 * Stand-in for the Baidu wallet SDK's bean registry: the beans made for a tag, cancelled together.
 */
package com.baidu.wallet.core.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanManager {

	private static final BeanManager instance = new BeanManager();

	private final Map<String, List<BaseBean>> beans = new HashMap<String, List<BaseBean>>();

	public static BeanManager getInstance() {
		return instance;
	}

	public synchronized void addBean(String tag, BaseBean bean) {
		List<BaseBean> list = beans.get(tag);
		if (list == null) {
			list = new ArrayList<BaseBean>();
			beans.put(tag, list);
		}
		list.add(bean);
	}

	public synchronized void removeAllBeans(String tag) {
		List<BaseBean> list = beans.remove(tag);
		if (list != null) {
			for (BaseBean bean : list) {
				bean.cancel();
			}
		}
	}
}
