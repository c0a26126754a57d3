/*
 * Exercises the official login screen against a LoginServer on port 18081, covering login, a wrong
 * password, one-click registration and the registration form's checks. When no game is running, a
 * successful login or registration starts GameActivity with GameActivity.nameP set.
 * gameLoginScreen first builds a LoginGameActivity to stand for a running game. Once it exists,
 * the same action enters that game instead, sends Third_Enter_Second_J2C and hides the game's
 * login screen. The server records request paths, so tests can check that no password was sent in
 * one.
 */
package proj.unions.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import gameserver.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import proj.Drive;
import proj.syjt.Constant;
import proj.syjt.GameActivity;
import proj.syjt.LoginGameActivity;

@RunWith(RobolectricTestRunner.class)
public class OfficialLoginTest {

	private LoginServer server;

	private OfficialLoginActivity activity;

	private ViewGroup al;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, started before the activity can reach it and stopped in
		// tearDown so the port is free again.
		server = new LoginServer(18081);
		server.start();
		// Clearing GameActivity's static mActivity means no game counts as running until a test
		// builds one.
		Drive.resetStatic(GameActivity.class, "mActivity");
		org.cocos2dx.lib.Cocos2dxHelper.SENT.clear();
		activity = Robolectric.buildActivity(OfficialLoginActivity.class).setup().get();
		al = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void login(String name, String pw) {
		((EditText) al.getChildAt(1)).setText(name);
		((EditText) al.getChildAt(2)).setText(pw);
		// Child 1 is the name field, 2 the password and 5 the login button; child 6 is one-click
		// registration and 7 opens the registration form.
		al.getChildAt(5).performClick();
	}

	/** the game already runs behind this screen (in the app a LoginGameActivity): its login screen */
	private View gameLoginScreen() {
		// An empty name keeps the new game on its login screen instead of entering at once;
		// clearing SENT lets assertEntered see only what the next login sends.
		GameActivity.nameP = "";
		org.cocos2dx.lib.Cocos2dxHelper.SENT.clear();
		LoginGameActivity game = Robolectric.buildActivity(LoginGameActivity.class).setup().get();
		return ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** the running game was entered: on the UI thread, so its login screen is gone */
	private void assertEntered(View screen) throws Exception {
		Drive.until(() -> !org.cocos2dx.lib.Cocos2dxHelper.SENT.isEmpty(), 5000);
		assertEquals("[Third_Enter_Second_J2C(,)]", org.cocos2dx.lib.Cocos2dxHelper.SENT.toString());
		assertEquals(View.GONE, screen.getVisibility());
		// hidden on the UI thread: the game's window is laid out again without it
		Drive.until(() -> !((View) screen.getParent()).isLayoutRequested(), 1000);
	}

	@Test
	public void officialLoginEntersTheGame() throws Exception {
		// the official channel opens this screen when the game asks for a login
		Message call = Message.obtain(null, Constant.MSG_CALL_LOGIN);
		// OfficialThird starts the login screen from CPPManager's current activity, so that
		// activity must be set before the message is handled.
		proj.unions.cppmanager.CPPManager.getInstance().setCurActivity(activity);
		new OfficialThird().handleMessage(call, null);
		// getNextStartedActivity removes the intent from Robolectric's queue, so the wait below
		// sees only what the login starts.
		assertEquals(OfficialLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		server.accounts.put("hero01", "secret1");
		login("hero01", "secret1");
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
		android.content.Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("hero01", GameActivity.nameP);
		assertTrue(activity.isFinishing());
		org.cocos2dx.lib.Cocos2dxHelper.SENT.clear();
		// Creating GameActivity from the login's intent, with nameP already set, enters the game
		// at once.
		Robolectric.buildActivity(GameActivity.class, game).setup();
		assertEquals("[Third_Enter_Second_J2C(,)]", org.cocos2dx.lib.Cocos2dxHelper.SENT.toString());
		View screen = gameLoginScreen();
		login("hero01", "secret1");
		assertEntered(screen);
		// The password must not appear in any request path the server recorded.
		assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.contains("secret")));
	}

	@Test
	public void wrongPasswordAndOneClickRegistration() throws Exception {
		server.accounts.put("hero01", "secret1");
		login("hero01", "wrong");
		Drive.until(() -> "用户名或密码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// With one-click registration, the server makes the account, and the screen starts the
		// game with that account's name and password.
		al.getChildAt(6).performClick();
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
		assertEquals("guest2", GameActivity.nameP);
		assertEquals(server.accounts.get("guest2"), GameActivity.pwP);
		View screen = gameLoginScreen();
		al.getChildAt(6).performClick();
		assertEntered(screen);
	}

	private String register(String name, String pw, String pw2) throws Exception {
		// The form is read again from the content view after child 7 was clicked; its fields are
		// children 1, 3 and 5 and its submit button is 7.
		ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(name);
		((EditText) form.getChildAt(3)).setText(pw);
		((EditText) form.getChildAt(5)).setText(pw2);
		ShadowToast.reset();
		form.getChildAt(7).performClick();
		// This waits for the outcome of this submit: a toast other than the in-progress one, a
		// started activity, or something sent to the engine; the reset above keeps earlier toasts
		// from counting.
		Drive.until(() -> ShadowToast.shownToastCount() > 0 && !"注册中,请稍后..".equals(ShadowToast.getTextOfLatestToast())
				|| shadowOf(activity).peekNextStartedActivity() != null || !org.cocos2dx.lib.Cocos2dxHelper.SENT.isEmpty(), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registrationFormChecksAndServerCodes() throws Exception {
		al.getChildAt(7).performClick();
		// Each input breaks one rule while meeting all earlier ones; for example, "hero2" has five
		// characters, below 6-16, and "hero01" passes the form but the server refuses it as taken.
		assertEquals("帐号不能为空", register("", "secret1", "secret1"));
		assertEquals("密码不能为空", register("hero02", "", ""));
		assertEquals("确认密码和密码输入不相同", register("hero02", "secret1", "secret2"));
		assertEquals("帐号必需为6-16位字符", register("hero2", "secret1", "secret1"));
		assertEquals("密码必需为6-16位字符", register("hero02", "short", "short"));
		assertEquals("帐号不能为全数字,请重新输入", register("123456", "secret1", "secret1"));
		assertEquals("帐号名不合格 只能是英文字母加数字,请重新输入", register("hero_02", "secret1", "secret1"));
		server.accounts.put("hero01", "x");
		assertEquals("帐号已存在,请重新输入", register("hero01", "secret1", "secret1"));
		// A valid form registers hero02 on the server and, with no game running, starts
		// GameActivity.
		register("hero02", "secret1", "secret1");
		assertEquals("secret1", server.accounts.get("hero02"));
		assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		View screen = gameLoginScreen();
		register("hero03", "secret3", "secret3");
		assertEntered(screen);
		assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.contains("secret")));
	}
}
