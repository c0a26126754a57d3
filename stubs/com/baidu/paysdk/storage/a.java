/*
 * Stand-in for the Baidu pay SDK's preferences (obfuscated name kept).
 */
package com.baidu.paysdk.storage;

import android.content.Context;

public class a {

	private static final String NAME = "ebpay_prefs";

	public static boolean b(Context context, String key, boolean defaultValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static void a(Context context, String key, boolean value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
