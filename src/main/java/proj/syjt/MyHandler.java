/*
 * Dispatches Android Messages by msg.what: input, URL and confirm requests read their strings from
 * the message Bundle under the MSG_KEY_* keys and call abstract hooks that a subclass supplies,
 * while every other code, MSG_CALL_LOGIN included, goes to the ThirdMrg instance together with
 * this handler.
 */
package proj.syjt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import proj.debug.Logger;
import proj.unions.AbsThird;
import proj.unions.ThirdMrg;
import proj.unions.cppmanager.CPPManager;

public abstract class MyHandler extends Handler implements Constant {
	/**
	 * Static and shared by all handlers; GameActivity.onCreate sets it before creating its
	 * handler.
	 */
	private static Logger logger = null;
	public static void setLogger(Logger logger) {
		MyHandler.logger = logger;
	}
	public MyHandler() {
	}
	public void handleMessage(Message msg) {
		String title;
		String content;
		String yes;
		String no;
		String text;
		String url;
		switch (msg.what) {
		case MSG_SETUP_INPUT:
			content = msg.getData().getString(MSG_KEY_CONTENT);
			setupInput(content);	
			break;
		case MSG_COMPLETE_INPUT:
			text = msg.getData().getString(MSG_KEY_CONTENT);
			completeInput(text);
			break;
		case MSG_CHANGE_INPUT:
			text = msg.getData().getString(MSG_KEY_CONTENT);
			onTextChange(text);
			break;
		case MSG_VISIT_URL:
			url = msg.getData().getString(MSG_KEY_URL);
			visitWebsite(url);
			break;
		case MSG_SETUP_CONFIRM:
			// The third-party code gets the first chance at an exit confirm; when its onExit
			// returns true, the engine's own dialog is not shown.
			AbsThird at = ThirdMrg.getInstance();
			if (at != null && at.onExit(CPPManager.getInstance().getCurActivity())) {
				break;
			}
			title = msg.getData().getString(MSG_KEY_TITLE);
			content = msg.getData().getString(MSG_KEY_CONTENT);
			yes = msg.getData().getString(MSG_KEY_POSITIVE_BUTTON);
			no = msg.getData().getString(MSG_KEY_NEGATIVE_BUTTON);
			showConfirm(title, content, yes, no);
			break;
		case MSG_NOT_FOUND_LIBRARY:
			doNotFoundLibrary();
			break;
		default:
			// A null ThirdMrg instance means unlisted codes are silently dropped.
			AbsThird t = ThirdMrg.getInstance();
			if (t == null) {
				break;
			}
			t.handleMessage(msg, this);
			break;
		}
	}	

	public abstract void doNotFoundLibrary();
	public abstract void showLogin();
	public abstract void showPayment(Bundle b);
	public abstract void setupInput(String text);
	public abstract void completeInput(String text);
	public abstract void onTextChange(String text);
	public abstract void visitWebsite(String url);
	public abstract void showConfirm(String title, String content, String yes, String no);
}
