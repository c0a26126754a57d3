/*
 * Stand-in for the Baidu wallet SDK's resource lookup: resources of the app by name.
 */
package com.baidu.wallet.core.utils;

import android.content.Context;

public class ResUtils {

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int layout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return get(context, name, "id");
	}

	public static int string(Context context, String name) {
		return get(context, name, "string");
	}

	public static String getString(Context context, String name) {
		return context.getString(string(context, name));
	}

	public static int drawable(Context context, String name) {
		return get(context, name, "drawable");
	}

	/** the colour itself, not its id */
	public static int getColor(Context context, String name) {
		return context.getResources().getColor(get(context, name, "color"));
	}

	public static int style(Context context, String name) {
		return get(context, name, "style");
	}
}
