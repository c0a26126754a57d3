/*
 * Stand-in for the Baidu pay SDK's reply to a balance payment.
 */
package com.baidu.paysdk.datamodel;

public class BalancePayResponse {
	public String notify;
	public String paytype_desc;
	public String coupon_msg;
	public String coupon_find_prompt;

	public boolean checkResponseValidity() {
		return notify != null;
	}
}
