/*
 * Stand-in for the Baidu pay SDK's bean factory: 16 calculate payment (h), 258 check password (i),
 * 13 pay by card (j), 14 pay by balance and points (l).
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanManager;

public class PayBeanFactory {

	private static final PayBeanFactory instance = new PayBeanFactory();

	public static PayBeanFactory getInstance() {
		return instance;
	}

	public BaseBean getBean(Context context, int beanId, String tag) {
		BaseBean bean;
		switch (beanId) {
		case 16:
			bean = new h(context);
			break;
		case 258:
			bean = new i(context);
			break;
		case 13:
			bean = new j(context);
			break;
		case 14:
			bean = new l(context);
			break;
		default:
			throw new IllegalArgumentException("no bean " + beanId);
		}
		BeanManager.getInstance().addBean(tag, bean);
		return bean;
	}
}
