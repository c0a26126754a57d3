/*
 * Stand-in for the Baidu game SDK (a sign-in service, not rebuilt). login answers with a token it
 * makes; a test's own call may set another result code (-20 cancelled, other failed) and may fire
 * the account-switch and session-invalid callbacks.
 */
package com.baidu.gamesdk;

import android.app.Activity;

import java.util.UUID;

public class BDGameSDK {

	public static int nextLoginResult = 0;

	private static String accessToken = null;

	private static IResponse<Void> changeAccountListener;

	private static IResponse<Void> sessionInvalidListener;

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void login(IResponse<Void> response) {
		int code = nextLoginResult;
		if (code == 0) {
			accessToken = UUID.randomUUID().toString();
		}
		response.onResponse(code, code == 0 ? "ok" : "failed", null);
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	/** for a test: another account was chosen in the floating window */
	public static void fireAccountChanged(int code) {
		if (code == 0) {
			accessToken = UUID.randomUUID().toString();
		}
		changeAccountListener.onResponse(code, "", null);
	}

	/** for a test: the session was invalidated elsewhere */
	public static void fireSessionInvalid() {
		sessionInvalidListener.onResponse(0, "", null);
	}
}
