/*
 * Stand-in for the Baidu pay SDK's session cache: the cashier's reply.
 */
package com.baidu.paysdk.storage;

import com.baidu.paysdk.datamodel.DirectPayContentResponse;

public class PayDataCache {

	/** a pair: a = Boolean, b = String */
	public static class a {
		public Object a;
		public Object b;
	}

	private static final PayDataCache instance = new PayDataCache();

	private DirectPayContentResponse payResponse;

	public static PayDataCache getInstance() {
		return instance;
	}

	public void setPayResponse(DirectPayContentResponse response) {
		payResponse = response;
	}

	public DirectPayContentResponse getPayResponse() {
		return payResponse;
	}

	public String getCanBalance() {
		return payResponse == null ? null : payResponse.can_balance;
	}

	public String getTotalScore() {
		return payResponse == null ? null : payResponse.total_score;
	}

	public boolean isUseCardOneKeyPay() {
		return payResponse != null && payResponse.card_one_key_pay;
	}
}
