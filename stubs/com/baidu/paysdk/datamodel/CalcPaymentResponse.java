/*
 * Stand-in for the Baidu pay SDK's reply to a payment calculation.
 */
package com.baidu.paysdk.datamodel;

public class CalcPaymentResponse {
	public String balance_trans_amount;
	public String balance_select_desc;
	public String score_trans_amount;
	public String score_trans_fen;
	public String score_select_desc;
	public String easypay_amount;
	public String easypay_select_desc;
	public String attended_bank_activity_list_id;
	public String amount_before_channel;
	public String channel_activity_desc;
}
