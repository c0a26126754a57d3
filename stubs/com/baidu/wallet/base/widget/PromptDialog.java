/*
 * Stand-in for the Baidu wallet SDK's prompt dialog: a message and up to two buttons. The buttons
 * only call their listeners; the caller dismisses.
 */
package com.baidu.wallet.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wallet.core.utils.ResUtils;

public class PromptDialog extends Dialog {

	private final TextView message;

	private final Button negative;

	private final Button positive;

	public PromptDialog(Context context) {
		super(context, ResUtils.style(context, "EbpayPromptDialog"));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(context);
		root.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		negative = new Button(context);
		positive = new Button(context);
		buttons.addView(negative);
		buttons.addView(positive);
		root.addView(buttons);
		setContentView(root);
	}

	public void setMessage(CharSequence text) {
		message.setText(text);
	}

	public void setNegativeBtn(int textId, View.OnClickListener listener) {
		negative.setText(textId);
		negative.setOnClickListener(listener);
	}

	public void setPositiveBtn(int textId, View.OnClickListener listener) {
		positive.setText(textId);
		positive.setOnClickListener(listener);
	}

	public void setPositiveBtn(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
	}

	public void hideNegativeButton() {
		negative.setVisibility(View.GONE);
	}
}
