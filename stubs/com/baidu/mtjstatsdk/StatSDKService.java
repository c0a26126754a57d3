/*
 * Stand-in for the Baidu statistics SDK: the device's cuid, made from the Android id.
 */
package com.baidu.mtjstatsdk;

import android.content.Context;
import android.provider.Settings;

public class StatSDKService {

	public static String getCuid(Context context) {
		return "cuid-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
