/*
 * Stand-in for the Baidu pay SDK's result page (only its content type is used here).
 */
package com.baidu.paysdk.ui;

import android.app.Activity;

import java.io.Serializable;

public class PayResultActivity extends Activity {

	public static class PayResultContent implements Serializable {

		private static final long serialVersionUID = 1L;

		public String notify;
		public String paytype_desc;
		public String coupon_msg;
		public String coupon_find_prompt;
	}
}
