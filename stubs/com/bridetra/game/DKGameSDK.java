/*
 * Stand-in for the vendor's game SDK facade: only its statistics call is used; it records the events with their app ids.
 */
package com.bridetra.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DKGameSDK {

	public static final List<String> EVENTS = new ArrayList<String>();

	public static void onEvent(Context context, String event, String appId, int count, String channel) {
		EVENTS.add(event + ":" + appId);
	}
}
