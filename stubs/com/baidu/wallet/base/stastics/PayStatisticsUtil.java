/*
 * Stand-in for the Baidu wallet SDK's statistics: it only records the events.
 */
package com.baidu.wallet.base.stastics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PayStatisticsUtil {

	public static final List<String> EVENTS = new ArrayList<String>();

	public static void onEvent(Context context, String event, String value) {
		EVENTS.add(event + ":" + value);
	}

	public static void onEventStart(Context context, String event, String value) {
		EVENTS.add("start " + event + ":" + value);
	}

	public static void onEventEnd(Context context, String event, String value) {
		EVENTS.add("end " + event + ":" + value);
	}
}
