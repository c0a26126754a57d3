/*
 * Writes debug lines to logcat, all under one fixed tag.
 */
package proj.unions.general;

import android.util.Log;

/**
 * logcat 日志
 */
public class L {

	private static final String TAG = "superhero";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
