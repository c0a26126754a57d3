/*
 * Stand-in for the Baidu pay SDK's merchant callback: leaving the SDK reports the result
 * (b() = cancelled, unpaid) and finishes the SDK's activities.
 */
package com.baidu.paysdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayCallBackManager {

	public static final String CANCELLED = "cancelled";

	public static final String PAID = "paid";

	/** what the merchant was told, last first */
	public static final List<String> RESULTS = new ArrayList<String>();

	/** the SDK's activities, oldest first */
	public static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

	/** give up: the payment is cancelled */
	public static void b() {
		leave(CANCELLED);
	}

	public static void leave(String result) {
		RESULTS.add(0, result);
		for (Activity activity : new ArrayList<Activity>(ACTIVITIES)) {
			activity.finish();
		}
		ACTIVITIES.clear();
	}
}
