/*
 * Stand-in for the Baidu wallet SDK's UI helpers: managed dialogs shown only while the activity
 * lives (the loading dialog's text given with id 0), the keyboard, toasts.
 */
package com.baidu.wallet.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class GlobalUtils {

	private static final Map<Activity, String> loadingTexts = new HashMap<Activity, String>();

	/** the text given with the last loading dialog (id 0) shown on this activity */
	public static String loadingText(Activity activity) {
		return loadingTexts.get(activity);
	}

	@SuppressWarnings("deprecation")
	public static void safeShowDialog(Activity activity, int id, String msg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (id == 0) {
			loadingTexts.put(activity, msg);
		}
		activity.showDialog(id);
	}

	@SuppressWarnings("deprecation")
	public static void safeDismissDialog(Activity activity, int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException e) {
			// was not shown
		}
	}

	public static void showInputMethod(Context context, View view) {
		if (view != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
		}
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void toast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
