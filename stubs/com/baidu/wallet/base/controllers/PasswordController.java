/*
 * Stand-in for the Baidu wallet SDK's password service: resetting the password is not available
 * here, so it always fails.
 */
package com.baidu.wallet.base.controllers;

import android.content.Context;

public class PasswordController {

	public interface IPwdListener {
		void onFail(int errCode, String errMsg);

		void onSucceed(String pwd);
	}

	public static final int UNAVAILABLE = -1;

	private static final PasswordController instance = new PasswordController();

	/** how many resets were asked for */
	public int resets = 0;

	public static PasswordController getPassWordInstance() {
		return instance;
	}

	public void fogetPasswd(Context context, IPwdListener listener) {
		resets++;
		listener.onFail(UNAVAILABLE, "找回密码暂不可用");
	}
}
