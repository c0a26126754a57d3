/*
 * Holds the current Activity for calls that come from the engine, and uses it to start the push
 * and local-notification services with an "info" string extra, set landscape orientation and end
 * the game. setCurActivity must be called before startPushService or setLocalNotification, because
 * startService uses curActivity without a null check.
 */
package proj.unions.cppmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import proj.core.GameApplication;
import proj.pushservice.CreateDialogService;
import proj.pushservice.LocalDialogService;

/**
 * Java 与引擎(C++)之间: 当前的 Activity, 屏幕方向, 退出游戏
 */
public class CPPManager {

	private static CPPManager instance = null;

	private volatile Activity curActivity = null;

	public static CPPManager getInstance() {
		if (instance == null) {
			instance = new CPPManager();
		}
		return instance;
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity activity) {
		curActivity = activity;
	}

	public void setScreenOrientationLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/** 引擎: 用 info 开始拉取推送 */
	public void startPushService(String info) {
		startService(CreateDialogService.class, info);
	}

	/** 引擎: 本地通知, info 为 add#key#content#hour#minute#interval 或 delete#key */
	public void setLocalNotification(String info) {
		startService(LocalDialogService.class, info);
	}

	private void startService(Class<?> service, String info) {
		Intent intent = new Intent(curActivity, service);
		intent.putExtra("info", info);
		curActivity.startService(intent);
	}

	/** 退出游戏; restart 为 true 时重新从启动页进入 */
	public void exitGame(boolean restart) {
		// Copied to a local so that a concurrent setCurActivity cannot change it between the null
		// check and the calls below.
		Activity activity = curActivity;
		if (activity == null) {
			return;
		}
		activity.finish();
		if (restart) {
			// A restart opens the package's launch activity again; otherwise the application's
			// exit() runs.
			activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
		} else {
			((GameApplication) activity.getApplication()).exit();
		}
	}
}
