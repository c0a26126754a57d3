/*
 * Stand-in for the Baidu wallet SDK's pay controller: a payment that succeeded is reported to the
 * merchant (there is no real payment here; only a test's own answer can lead to it).
 */
package com.baidu.wallet.base.controllers;

import android.content.Context;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.paysdk.ui.PayResultActivity;

public class PayController {

	private static final PayController instance = new PayController();

	public static PayController getInstance() {
		return instance;
	}

	public void paySucess(Context context, PayResultActivity.PayResultContent content, boolean bindCard) {
		PayCallBackManager.leave(PayCallBackManager.PAID);
	}
}
