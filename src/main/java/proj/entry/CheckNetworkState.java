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
 * First check of the startup chain. Without a network it asks the user; otherwise it passes on to
 * the storage check.
 */
public class CheckNetworkState implements State, Constant {

	private Context context;
	private Handler handler;
	private Logger logger;
	/**
	 * Kept so onExit can dismiss it when the state changes.
	 */
	private Dialog dialog;

	public CheckNetworkState(Context context, Handler handler, Logger logger) {
		this.context = context;
		this.handler = handler;
		this.logger = logger;
		this.dialog = null;
	}

	public void onEntry() {
		if (!Util.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(SL_CHECK_NETWORK_UI_SETTING);
		} else {
			// do next
			logger.debug("\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd");
			handler.sendEmptyMessage(SL_CHECK_STORE_DISK);
		}
	}

	public void onPause() {
		// ignore
	}

	public void onResume() {
		// ignore
	}

	public void onExit() {
		if (dialog != null) {
			logger.debug("dialog.dismiss():" + dialog.isShowing());
			dialog.dismiss();
			dialog = null;
		}
	}

	public boolean handle(Message message) {

		// do nothing
		return false;
	}

	public Dialog showDialog(int id) {
		Dialog pDialog = null;
		switch (id) {
		case SL_CHECK_NETWORK_UI_SETTING: {
			// Not cancelable, so only the buttons close it. The negative button exits the app, and
			// the positive one only closes the dialog.
			ConfirmDialog cdialog = new ConfirmDialog(context) {

				@Override
				public boolean onClickPositive() {
					return true;
				}

				@Override
				public boolean onClickNegative() {
					handler.sendEmptyMessage(SL_EXIT);
					return true;
				}
			};
			cdialog.setNegativeString(I18n.get("confirm_dialog_negetive"));
			cdialog.setTitle(I18n.get("confirm_dialog_title_network"));
			cdialog.setMessage(I18n.get("confirm_dialog_content_network"));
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

	public String toString() {
		return "CheckNetworkState:" + super.toString();
	}

}
