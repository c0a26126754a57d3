/*
 * Stand-in for the Baidu wallet SDK's six-digit password view: six boxes over a hidden numeric
 * field; each digit typed shows a dot, and the listener hears the length.
 */
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SixNumberPwdView extends LinearLayout implements TextWatcher {

	public interface OnPwdChangedListener {
		void onPwdChanged(int length);
	}

	private static final int LENGTH = 6;

	private final EditText input;

	private final TextView[] boxes = new TextView[LENGTH];

	private OnPwdChangedListener listener;

	public SixNumberPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBaselineAligned(false);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		input.addTextChangedListener(this);
		addView(input, new LayoutParams(1, 1));
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = new TextView(context);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextColor(0xFF333333);
			boxes[i].setBackgroundColor(0xFFDDE3EC);
			LayoutParams box = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			box.setMargins(8, 8, 8, 8);
			addView(boxes[i], box);
		}
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				input.requestFocus();
			}
		});
	}

	public void addSixNumberPwdChangedListenter(OnPwdChangedListener l) {
		listener = l;
	}

	/** the digits typed */
	public String getPwd() {
		return input.getText().toString();
	}

	public void resetPwd() {
		input.setText("");
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		for (int i = 0; i < LENGTH; i++) {
			boxes[i].setText(i < s.length() ? "●" : "");
		}
		if (listener != null) {
			listener.onPwdChanged(s.length());
		}
	}
}
