/*
 * Builds an AlertDialog from the title, message, cancelable flag and button texts set beforehand,
 * and routes button presses to the subclass's onClickPositive and onClickNegative. show builds the
 * dialog on first use and reuses it after that.
 */
package proj.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框: 只加有文字的按钮, 点击后关闭
 */
public abstract class ConfirmDialog {

	private Context context;
	private String positive;
	private String negative;
	private String title;
	private String message;
	private boolean cancelable = true;
	private AlertDialog dialog;

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public abstract boolean onClickPositive();

	public abstract boolean onClickNegative();

	public void setPositiveString(String positive) {
		this.positive = positive;
	}

	public void setNegativeString(String negative) {
		this.negative = negative;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public AlertDialog create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// A null text leaves out that button, so a dialog with neither text has no buttons.
		if (positive != null) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// AlertDialog dismisses itself after either of these buttons is pressed.
					onClickPositive();
				}
			});
		}
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					onClickNegative();
				}
			});
		}
		dialog = builder.create();
		return dialog;
	}

	public void show() {
		// Setters called after the dialog exists have no effect until create is called again.
		if (dialog == null) {
			create();
		}
		dialog.show();
	}
}
