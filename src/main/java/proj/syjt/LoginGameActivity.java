/*
 * Shows a scaled login screen over the game's frame layout and signs the player in through the
 * game SDK. onCreate registers the account-switch and session-invalid listeners. A tap on the
 * button, or a call to showLogin, runs thirdLogin; its success callback passes the SDK access
 * token to noticeServer, which stores it in nameP and calls enterSecond, and that in turn calls
 * loginEnd to hide the screen. mLoginUI is assigned only in uiInit, so uiInit must run before
 * loginBegin or loginEnd. Account switches and session loss both go through thirdLogout, which
 * exits the game only when a login is active.
 */
package proj.syjt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.io.InputStream;

import proj.core.ViewProtocol;
import proj.unions.ThirdMrg;
import proj.unions.cppmanager.CPPManager;
import proj.util.Resources;
import proj.util.Utils;

public class LoginGameActivity extends GameActivity {
	/**
	 * Root of the login screen, shown and hidden by loginBegin and loginEnd.
	 */
	private AbsoluteLayout mLoginUI = null;

	/**
	 * Runs the superclass step first and then hides the login screen; noticeServer reaches this
	 * after storing the credentials.
	 */
	public void enterSecond() {
		super.enterSecond();
		loginEnd();
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Registers the SDK listeners once the superclass has set up the activity, so account
		// changes on later screens are still caught.
		sdkInit();
	}

	@SuppressWarnings("deprecation")
	protected void uiInit(FrameLayout mFrameLayout) {
		try {
			// Both images are scaled by the same factors as the layout coordinates below, so the
			// button lines up with the background.
			float scaleX = ViewProtocol.ScaleX;
			float scaleY = ViewProtocol.ScaleY;

			InputStream is = Resources.getAssetManager().open("login/login_bg.png");
			Bitmap bg = Utils.resizeImage(BitmapFactory.decodeStream(is), scaleX, scaleY);
			Bitmap go = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login/login_go.png")), scaleX, scaleY);

			AbsoluteLayout al = new AbsoluteLayout(mActivity);

			// login bg
			al.setBackgroundDrawable(new BitmapDrawable(bg));

			// login go
			TextView tv = new TextView(al.getContext());
			tv.setBackgroundDrawable(new BitmapDrawable(go));
			Utils.label(tv, "登录");
			// The button is sized to its scaled image. Its x comes from designX(560) and its y is
			// ScaleY times 530, so with ScaleY 1.5 the top sits at 795.
			al.addView(tv, new AbsoluteLayout.LayoutParams(go.getWidth(), go.getHeight(), (int) ViewProtocol.designX(560), (int) (ViewProtocol.ScaleY * 530)));
			zoomState(tv);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					thirdLogin();
				}
			});

			// info layout
			mLoginUI = new AbsoluteLayout(mActivity);
			mLoginUI.setBackgroundColor(Color.BLACK);
			// Places the background at the viewport rectangle, read as width, height, x and y from
			// indices 2, 3, 0 and 1; the black outer layout shows around it.
			mLoginUI.addView(al, new AbsoluteLayout.LayoutParams((int) ViewProtocol.ViewPortRect[2], (int) ViewProtocol.ViewPortRect[3], (int) ViewProtocol.ViewPortRect[0],
					(int) ViewProtocol.ViewPortRect[1]));

			mFrameLayout.addView(mLoginUI);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enlarges the button to 110% while it is pressed and restores it on release or cancel; move
	 * events keep the current scale.
	 */
	private static void zoomState(TextView btn) {
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewHelper.setScaleX(v, 1.1f);
					ViewHelper.setScaleY(v, 1.1f);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					ViewHelper.setScaleX(v, 1f);
					ViewHelper.setScaleY(v, 1f);
					break;
				case MotionEvent.ACTION_CANCEL:
					ViewHelper.setScaleX(v, 1f);
					ViewHelper.setScaleY(v, 1f);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
	}

	@Override
	public void loginBegin() {
		// The screen is shown before the superclass step, the reverse of loginEnd, which hides it
		// afterwards.
		mLoginUI.setVisibility(View.VISIBLE);
		super.loginBegin();
	}

	public void loginEnd() {
		super.loginEnd();
		mLoginUI.setVisibility(View.GONE);
	}

	/**
	 * Shows the screen and starts SDK login at once, without waiting for a tap.
	 */
	public void showLogin() {
		loginBegin();
		thirdLogin();
	}

	private void sdkInit() {
		setSuspendWindowChangeAccountListener();
		setSessionInvalidListener();
		BDGameSDK.getAnnouncementInfo(mActivity);
	}

	private void thirdLogout() {
		// With no active login, a session-invalid push or an account switch exits nothing.
		if (isLogined()) {
			CPPManager.getInstance().exitGame(true);
		}
	}

	/**
	 * 账号切换与注销回调接口，游戏开发者需要监听账号切换与注销的行为。
	 */
	private void setSuspendWindowChangeAccountListener() {
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Code 0 stores the new token in nameP before exiting the game; -21 only shows a
				// toast; other codes are ignored.
				switch (resultCode) {
				case 0: // account switched
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
					nameP = BDGameSDK.getLoginAccessToken();
					thirdLogout();
					break;

				case -21: // account switch failed
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	/**
	 * 实时监听登录态失效推送消息广播，当用户的账号在其他设备上登陆时，会推送登陆态失效消息。
	 * 游戏开发者需要在此广播中完成业务的处理，例如：掉线处理等。
	 */
	private void setSessionInvalidListener() {
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				if (resultCode == 0) {

					thirdLogout();

				}
			}
		});
	}

	private void thirdLogin() {

		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.d("login", "this resultCode is " + resultCode);
				String tipText = "";
				// Success leaves tipText empty, so no toast appears; -20 and every other code set
				// a message that is shown below.
				switch (resultCode) {
				case 0: // login success
					String result = BDGameSDK.getLoginAccessToken();
					noticeServer(result);
					break;
				case -20: // login cancelled
					tipText = "取消登录";
					break;
				default:
					tipText = "登录失败";
				}
				if (tipText.length() > 0) {
					Toast.makeText(getApplicationContext(), tipText, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void noticeServer(String sid) {
		Toast.makeText(mActivity, "正在进入,请稍后...", Toast.LENGTH_SHORT).show();

		// The credentials are stored before enterSecond so they are in place when it runs.
		nameP = sid;
		pwP = "123";

		enterSecond();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to ThirdMrg first, whatever happens next.
		ThirdMrg.getInstance().onKeyDown(this, keyCode, event);
		// Only the first back press (repeat count 0) is offered to onExit; if onExit returns true,
		// false is returned and the superclass never sees the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (ThirdMrg.getInstance().onExit(this))
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();

	};

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
