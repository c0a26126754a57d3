/*
 * Stand-in for the Baidu wallet SDK's log.
 */
package com.baidu.wallet.core.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void errord(String tag, String msg) {
		Log.e(tag, msg);
	}
}
