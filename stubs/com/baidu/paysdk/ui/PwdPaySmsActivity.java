/*
 * Stand-in for the Baidu pay SDK's SMS-code payment page (a billing service, not rebuilt): it opens and
 * finishes at once, cancelled.
 */
package com.baidu.paysdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class PwdPaySmsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
