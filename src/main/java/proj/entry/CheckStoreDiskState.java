package proj.entry;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import proj.core.State;
import proj.debug.Logger;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;

/**
 * Storage step. Without an SD card it shows a dialog; otherwise it moves on to copying assets.
 */
public class CheckStoreDiskState implements State, Constant {

	private Context context;
	private Handler handler;
	private Logger logger;
	private Dialog dialog;

	public CheckStoreDiskState(Context context, Handler handler, Logger logger) {
		this.context = context;
		this.handler = handler;
		this.logger = logger;
		this.dialog = null;
	}

	public void onEntry() {
		boolean isSD = Util.isSDCardAvailable();

		if (!isSD) {
			handler.sendEmptyMessage(SL_CHECK_STORE_DISK_UI_NONE);
		} else {
			// do next
			logger.debug("SD卡正常");
			handler.sendEmptyMessage(SL_COPY_ASSETS);
		}

	}

	public void onPause() {
		// ignore
	}

	public void onResume() {
	}

	public void onExit() {
		// ignore
	}

	public boolean handle(Message message) {

		// do nothing
		return false;
	}

	public Dialog showDialog(int id) {
		Dialog pDialog = null;
		switch (id) {
		case SL_CHECK_STORE_DISK_UI_NONE: {
			// Not cancelable, so the user must pick a button. The positive button exits. The
			// negative one only closes the dialog, and no next message is sent.
			ConfirmDialog cdialog = new ConfirmDialog(context) {

				@Override
				public boolean onClickPositive() {
					handler.sendEmptyMessage(SL_EXIT);
					return true;
				}

				@Override
				public boolean onClickNegative() {
					return true;
				}
			};
			cdialog.setPositiveString(I18n.get("confirm_dialog_positive"));
			cdialog.setTitle(I18n.get("confirm_dialog_title_sd"));
			cdialog.setMessage(I18n.get("confirm_dialog_content_sd"));
			cdialog.setCancelable(false);
			dialog = cdialog.create();
			pDialog = this.dialog;
			break;
		}
		default:
			logger.warn("Unknown show dialog(" + id + ")");
			break;
		}
		return pDialog;
	}

}
