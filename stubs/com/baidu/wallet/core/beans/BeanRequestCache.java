/*
 * Stand-in for the Baidu wallet SDK's request cache: requests kept by key between pages.
 */
package com.baidu.wallet.core.beans;

import java.util.HashMap;
import java.util.Map;

public class BeanRequestCache {

	private static final BeanRequestCache instance = new BeanRequestCache();

	private final Map<String, Object> requests = new HashMap<String, Object>();

	public static BeanRequestCache getInstance() {
		return instance;
	}

	public synchronized void addBeanRequestToCache(String key, Object request) {
		requests.put(key, request);
	}

	public synchronized Object getBeanRequestFromCache(String key) {
		return requests.get(key);
	}
}
