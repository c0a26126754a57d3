/*
 * Drives LoginGameActivity under Robolectric through the Baidu game SDK's login and the engine's
 * handler messages. Each test checks three things: what reaches the engine in Cocos2dxHelper.SENT,
 * the name kept in GameActivity.nameP, and whether the login screen shows. setUp resets these
 * statics and BDGameSDK.nextLoginResult before building the activity, because every test reads
 * them. A test chooses the next login outcome by setting nextLoginResult before a click. Code 0
 * succeeds with a fresh token, and -20 or any other code fails.
 */
package proj.syjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import proj.Drive;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginGameActivity activity;

	private View loginUi;

	@Before
	public void setUp() {
		Cocos2dxHelper.SENT.clear();
		BDGameSDK.nextLoginResult = 0;
		// An empty name means there is no stored account, so the activity opens on its login
		// screen; storedAccountEntersWithoutTheLoginScreen sets a name instead.
		GameActivity.nameP = "";
		activity = Robolectric.buildActivity(LoginGameActivity.class).setup().get();
		// The login screen is the first child of the content view's first child; this walk and the
		// one in clickGo follow the layout's child order and break if it changes.
		loginUi = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		loginUi = ((ViewGroup) loginUi).getChildAt(0);
	}

	private void clickGo() {
		ViewGroup al = (ViewGroup) ((ViewGroup) loginUi).getChildAt(0);
		((TextView) al.getChildAt(0)).performClick();
	}

	@Test
	public void baiduLoginEntersTheGame() throws Exception {
		assertEquals(View.VISIBLE, loginUi.getVisibility());
		clickGo();
		assertEquals("[Third_Enter_Second_J2C(,)]", Cocos2dxHelper.SENT.toString());
		// A successful login returns a new random token, and the activity keeps it as the player's
		// name.
		assertEquals(BDGameSDK.getLoginAccessToken(), GameActivity.nameP);
		assertEquals(View.GONE, loginUi.getVisibility());
		assertTrue(activity.isLogined());
		// the game asks for a login again: the SDK's login over the login screen, not the old token
		String old = GameActivity.nameP;
		Cocos2dxHelper.SENT.clear();
		BDGameSDK.nextLoginResult = -20;
		// The request goes through the handler, so its result comes on a later pass of the main
		// looper; Drive.until therefore waits for the toast instead of asserting at once.
		activity.handler.sendEmptyMessage(Constant.MSG_CALL_LOGIN);
		Drive.until(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast()), 1000);
		assertEquals(View.VISIBLE, loginUi.getVisibility());
		assertFalse(activity.isLogined());
		assertTrue(Cocos2dxHelper.SENT.isEmpty());
		BDGameSDK.nextLoginResult = 0;
		clickGo();
		assertEquals("[Third_Enter_Second_J2C(,)]", Cocos2dxHelper.SENT.toString());
		// Every successful login makes a new UUID token, so the name differs from the one before
		// the cancelled attempt.
		assertNotEquals(old, GameActivity.nameP);
		// another account chosen: the game is left and started again from the launcher
		BDGameSDK.fireAccountChanged(0);
		assertTrue(activity.isFinishing());
		assertEquals("proj.unions.third.ShowPicture", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedAccountEntersWithoutTheLoginScreen() {
		GameActivity.nameP = "stored";
		Cocos2dxHelper.SENT.clear();
		LoginGameActivity game = Robolectric.buildActivity(LoginGameActivity.class).setup().get();
		View screen = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("[Third_Enter_Second_J2C(,)]", Cocos2dxHelper.SENT.toString());
		assertEquals(View.GONE, screen.getVisibility());
	}

	@Test
	public void cancelledOrFailedLoginStaysOnTheLoginScreen() {
		// -20 gives one toast and any other nonzero code gives another; neither sends anything to
		// the engine.
		BDGameSDK.nextLoginResult = -20;
		clickGo();
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		BDGameSDK.nextLoginResult = -1;
		clickGo();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(Cocos2dxHelper.SENT.isEmpty());
		// a lost session before entering does not leave the game
		BDGameSDK.fireSessionInvalid();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void engineRequestsReachTheJavaUi() throws Exception {
		// Engine requests arrive as handler messages that carry their text in a Bundle under
		// Constant keys; each is handled later on the main looper, hence the waits.
		Message input = activity.handler.obtainMessage(Constant.MSG_SETUP_INPUT);
		Bundle b = new Bundle();
		b.putString(Constant.MSG_KEY_CONTENT, "name");
		input.setData(b);
		input.sendToTarget();
		// The input box exists only once MSG_SETUP_INPUT has been handled, so ll stays null until
		// then.
		Drive.until(() -> activity.ll != null, 1000);
		assertEquals("name", ((EditText) activity.ll.getChildAt(0)).getText().toString());
		Message done = activity.handler.obtainMessage(Constant.MSG_COMPLETE_INPUT);
		done.setData(b);
		done.sendToTarget();
		Message url = activity.handler.obtainMessage(Constant.MSG_VISIT_URL);
		Bundle u = new Bundle();
		u.putString(Constant.MSG_KEY_URL, "http://127.0.0.1/");
		url.setData(u);
		url.sendToTarget();
		Message confirm = activity.handler.obtainMessage(Constant.MSG_SETUP_CONFIRM);
		Bundle c = new Bundle();
		c.putString(Constant.MSG_KEY_TITLE, "退出");
		c.putString(Constant.MSG_KEY_CONTENT, "确定退出游戏吗?");
		c.putString(Constant.MSG_KEY_POSITIVE_BUTTON, "确定");
		c.putString(Constant.MSG_KEY_NEGATIVE_BUTTON, "取消");
		confirm.setData(c);
		confirm.sendToTarget();
		Drive.until(() -> "退出: 确定退出游戏吗?".equals(Drive.dialog()), 1000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button sends Third_Confirm_J2C, so the wait ends once both it and the input
		// result are in SENT, the input first.
		Drive.until(() -> Cocos2dxHelper.SENT.size() == 2, 1000);
		assertEquals(View.GONE, activity.ll.getVisibility());
		assertEquals("[Third_Input_J2C(name,), Third_Confirm_J2C(6,)]", Cocos2dxHelper.SENT.toString());
		// MSG_VISIT_URL starts an activity whose data is the given URL; getNextStartedActivity
		// reads that intent from Robolectric's queue.
		assertEquals("http://127.0.0.1/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@After
	public void tearDown() {
		Drive.closeDialogs();
	}
}
