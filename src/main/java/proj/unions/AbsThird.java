/*
 * Base for a channel integration hooked into the game activity's lifecycle. Every hook is empty by
 * default, and subclasses override only the ones they need.
 */
package proj.unions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import proj.syjt.Constant;
import proj.syjt.MyHandler;

/**
 * 渠道(联运)接入; 默认什么也不做
 */
public abstract class AbsThird {

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onKeyDown(Activity activity, int keyCode, KeyEvent event) {
	}

	/** 返回 true 表示已处理退出 */
	public boolean onExit(Activity activity) {
		return false;
	}

	/** 引擎要求登录时打开登录界面 */
	public void handleMessage(Message msg, MyHandler handler) {
		// The one default behaviour: a login request message makes the handler open the login
		// screen.
		if (msg.what == Constant.MSG_CALL_LOGIN) {
			handler.showLogin();
		}
	}
}
