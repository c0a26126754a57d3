/*
 * Stand-in for the Baidu wallet SDK's card data: a bound bank card.
 */
package com.baidu.wallet.base.datamodel;

import java.io.Serializable;

public class CardData {

	public static class BondCard implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 1 credit, else debit */
		public int card_type;
		public String bank_name;
		public String account_no;
		public String channel_activity_id;
		public boolean need_sms_code;
		public boolean info_complete = true;

		public boolean payNeedSmsCode() {
			return need_sms_code;
		}

		public boolean isCompled() {
			return info_complete;
		}
	}
}
