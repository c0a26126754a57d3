/*
 * Stand-in for the Baidu wallet SDK's display helpers.
 */
package com.baidu.wallet.core.utils;

import android.content.Context;

public class DisplayUtils {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
