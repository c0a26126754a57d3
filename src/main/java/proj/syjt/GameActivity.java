/*
 * Hosts the Cocos2d-x engine as an Android activity, forwarding lifecycle, key and activity-result
 * events to the ThirdMrg singleton and keeping CPPManager pointed at itself. onCreate prepares the
 * application, loggers and version data before the engine's own onCreate, then builds a
 * GameHandler whose methods turn engine requests into native UI (an edit box, a browser intent, a
 * confirm dialog) and report results back through Cocos2dxHelper.sendMsgToCPlusPlus. Login state
 * is the logined flag plus the static nameP: loginBegin jumps straight to the second scene only
 * when nameP is non-empty.
 */
package proj.syjt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import proj.core.GameApplication;
import proj.debug.Logger;
import proj.entry.LibraryHelper;
import proj.entry.ResourceVersionHelper;
import proj.ui.ConfirmDialog;
import proj.unions.ThirdMrg;
import proj.unions.cppmanager.CPPManager;
import proj.util.Util;

public class GameActivity extends Cocos2dxActivity
{
	// ===========================================================
	// Fields
	// ===========================================================
    private Logger logger;  
    
    LinearLayout ll;
    ConfirmDialog alertDialog;
    ConfirmDialog confirmDialog ;
    InputMethodManager imm;
	/**
	 * Assigned in onCreate, so getInstance returns null until the first activity is created.
	 */
	protected static GameActivity mActivity = null;
	public static String unionId_Str = null;
	public static int unionId = 0;
	public static String nameP = "";
	public static String pwP = "";
	public static String qu = "0";
	public static String lb = "0";

	private GameApplication application;

	MyHandler handler;

	private boolean logined = false;
	
	public static GameActivity getInstance() {
		return mActivity;
	}

	/** 开始登录; 已有账号(官方登录后进入)时直接进入游戏 */
	public void loginBegin() {
		// Only loginEnd sets the flag back to true; with nameP still at its initial "" this method
		// just clears the flag and waits.
		logined = false;
		if (nameP.length() > 0) {
			enterSecond();
		}
	}

	public void loginEnd() {
		logined = true;
	}

	public boolean isLogined() {
		return logined;
	}

	/** 引擎要求登录(MSG_CALL_LOGIN) */
	public void showLogin() {
		loginBegin();
	}

	/** 在ActivitySDK引擎启动成功后，调用此方法，转接到SecondScene中使用。 */
	public void enterSecond(){
		// Sends the enter-second-scene event with empty arguments, then re-registers this activity
		// so CPPManager's calls target it.
		Cocos2dxHelper.sendMsgToCPlusPlus("Third_Enter_Second_J2C", "", "");
		CPPManager.getInstance().setCurActivity(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		System.out.println("on create Gameactivity");
		// The cast requires the manifest's application class to be GameApplication; any other
		// class fails here with ClassCastException.
		application = (GameApplication) this.getApplication();
		application.resetIfNeeded();
		logger = application.getLogger();
		
		CPPManager.getInstance().setCurActivity(this);
		CPPManager.getInstance().setScreenOrientationLandscape(this);
		mActivity = this;

		MyHandler.setLogger(logger);
		LibraryHelper.setLogger(logger);
		ResourceVersionHelper.setLogger(logger);
		
		Util.getVersionCode(this);
		ResourceVersionHelper.getInstance().getResourceVersion();
		logger.debug("Available mem:" + Util.getAvailableMemory(application));
		logger.debug("unionId:" + unionId);
		if (Util.detectOpenGLES20(this)) {
			logger.debug("support opengles 2.0");
		} else {
			logger.debug("unsupport opengles 2.0");
		}
		
		// Runs before super.onCreate, so the third-party setup happens before the engine's
		// activity setup; the input manager and handler are created only after it.
		ThirdMrg.getInstance().onCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		handler = new GameHandler();

		loginBegin();

	}

	/** 引擎对 Java 界面的请求: 输入框, 网页, 确认框, 找不到库 */
	class GameHandler extends MyHandler {
		public void doNotFoundLibrary() {
			Toast.makeText(GameActivity.this, "library not found", Toast.LENGTH_LONG).show();
			finish();
		}

		/**
		 * Clearing nameP first makes the following loginBegin skip enterSecond, so an engine login
		 * request only resets the logined flag.
		 */
		public void showLogin() {
			nameP = "";
			GameActivity.this.showLogin();
		}

		public void showPayment(Bundle b) {
			logger.debug("payment is the channel's: " + b);
		}

		public void setupInput(String text) {
			// The row and its single EditText are built once and reused; child 0 is always that
			// EditText.
			if (ll == null) {
				ll = new LinearLayout(GameActivity.this);
				ll.addView(new EditText(GameActivity.this), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				addContentView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Text is filled in before the row is shown and focused, so the soft keyboard opens on
			// the given content.
			onTextChange(text);
			ll.setVisibility(View.VISIBLE);
			ll.getChildAt(0).requestFocus();
			imm.showSoftInput(ll.getChildAt(0), 0);
		}

		public void completeInput(String text) {
			if (ll != null) {
				ll.setVisibility(View.GONE);
				// The entered text is sent back even if the input row was never created.
				imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
			}
			Cocos2dxHelper.sendMsgToCPlusPlus("Third_Input_J2C", text, "");
		}

		/**
		 * Expects setupInput to have built ll already, since it reads ll's first child directly.
		 */
		public void onTextChange(String text) {
			((EditText) ll.getChildAt(0)).setText(text);
		}

		public void visitWebsite(String url) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

		public void showConfirm(String title, String content, String yes, String no) {
			// A new dialog is made on every request and replaces the previous confirmDialog; each
			// button replies with its code as a string, "6" for positive and "7" for negative.
			confirmDialog = new ConfirmDialog(GameActivity.this) {
				public boolean onClickPositive() {
					Cocos2dxHelper.sendMsgToCPlusPlus("Third_Confirm_J2C", String.valueOf(MSG_POSITIVE_CONFIRM), "");
					return true;
				}

				public boolean onClickNegative() {
					Cocos2dxHelper.sendMsgToCPlusPlus("Third_Confirm_J2C", String.valueOf(MSG_NEGATIVE_CONFIRM), "");
					return true;
				}
			};
			confirmDialog.setTitle(title);
			confirmDialog.setMessage(content);
			confirmDialog.setPositiveString(yes);
			confirmDialog.setNegativeString(no);
			confirmDialog.show();
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets later getIntent calls see it instead of the one that first
		// launched the activity.
		setIntent(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		ThirdMrg.getInstance().onKeyDown(this, keyCode, event);
		// Only the first back press (repeat count 0) is offered to ThirdMrg's exit handling; if it
		// returns true the key is reported unhandled and the engine never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(ThirdMrg.getInstance().onExit(this))
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart(){
		super.onStart();
		ThirdMrg.getInstance().onStart(this);
	}

	public void onStop(){
		super.onStop();
		ThirdMrg.getInstance().onStop(this);
	}

	protected void onPause() {
		super.onPause();
		ThirdMrg.getInstance().onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// Re-registering on every resume keeps CPPManager pointed at this activity after another
		// one has been in front.
		CPPManager.getInstance().setCurActivity(this);
		ThirdMrg.getInstance().onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		ThirdMrg.getInstance().onDestroy(this);
		// The application exit runs last, after both the engine and the third-party code have torn
		// down.
		application.exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ThirdMrg.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
