/*
 * Stand-in for the Cocos2d-x engine's Java helper: there is no C++ side here, so each message
 * that the Java side sends to C++ is recorded (and printed) instead.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {

	public static final List<String> SENT = new ArrayList<String>();

	public static void sendMsgToCPlusPlus(String type, String arg1, String arg2) {
		String msg = type + "(" + arg1 + "," + arg2 + ")";
		SENT.add(msg);
		System.out.println("[engine] got " + msg);
	}
}
