/*
 * Stand-in for the Baidu pay SDK's bank-card binding and completion (a billing service, not rebuilt): it opens and
 * finishes at once, cancelled.
 */
package com.baidu.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class CardManageActivity extends Activity {

	public static final String EXTRA_ADD_NEW_CARD = "extra_add_new_card";

	public static final String EXTRA_COMPLETE_INFO = "extra_complete_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
