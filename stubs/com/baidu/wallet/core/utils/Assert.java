/*
 * Stand-in for the Baidu wallet SDK's argument checks.
 */
package com.baidu.wallet.core.utils;

import java.util.Collection;

public class Assert {

	public static void notEmpty(Collection<?> collection, String message) {
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}
}
