/*
 * Shows and clears a "connecting" notice by setting static text and state on ResUpdateView instead
 * of opening a window.
 */
package proj.entry;

import android.app.Activity;
import android.app.Dialog;

import proj.syjt.ResUpdateView;
import proj.util.I18n;

/**
 * 网络连接提示
 */

public class WaitingHelper {

	private static Activity context = null;

	public static void setContext(Activity ctx) {
		context = ctx;
	}

	private WaitingHelper() {

	}

	private static WaitingHelper instance = null;

	/**
	 * Always returns null, so callers get no Dialog to manage.
	 */
	public Dialog show() {
		ResUpdateView.noticString = I18n.get("confirm_dialog_content_connecting");
		ResUpdateView.setState(ResUpdateView.STATE_READY);
		return null;
	}

	/**
	 * Only clears the notice text and leaves the ResUpdateView state unchanged.
	 */
	public void dimiss() {
		ResUpdateView.noticString = "";
	}

	public static WaitingHelper getInstance() {
		if (instance == null) {
			instance = new WaitingHelper();
		}
		return instance;
	}
}
