/*
 * Sets up and drives the platform SDK the way a game would, for this class and the other test
 * classes. start resets the click guard, starts a PlatformServer on port 18083 and calls init.
 * init initialises Platform with app id "1001", signs a user in and sets the FAQ reply. open
 * starts the container through the platform's view controller and builds the activity from the
 * intent Robolectric captured. screen flattens the visible texts of a view tree into one string
 * for tests to search, while find and scrollToEnd reach views and a list's scroll listener.
 */
package com.bridetra.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.ui.DKContainerActivity;

import gameserver.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import proj.Drive;

/**
 * The platform SDK as a game uses it: init, then open a desk tool by its
 * function code against the platform server stand-in, and print what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

	/**
	 * The reply to tag 60: two categories with one question each, two question types, one question
	 * of the user's with a reply, and the tip the submit form shows. Tests wait for these titles
	 * to know the page has loaded.
	 */
	public static final String FAQ = "{\"categories\":[{\"name\":\"充值\",\"items\":[{\"title\":\"充值没到账怎么办\",\"content\":\"请提交订单号\"}]},"
			+ "{\"name\":\"账号\",\"items\":[{\"title\":\"忘记密码\",\"content\":\"用手机找回\"}]}],"
			+ "\"types\":[{\"typeid\":\"1\",\"typename\":\"游戏问题\"},{\"typeid\":\"2\",\"typename\":\"充值问题\"}],"
			+ "\"myquestions\":[{\"title\":\"礼包领不了\",\"time\":\"2026-12-01\",\"status\":\"已回复\",\"reply\":\"已补发\"}],\"tip\":\"请写清楚区服和角色名\"}";

	/** the game's part: init the platform and sign in */
	public static void init(PlatformServer server) {
		Application app = RuntimeEnvironment.getApplication();
		// The ready callback only prints its code; nothing waits on it.
		Platform.getInstance().init(app, "1001", "key", code -> System.out.println("[game] platform ready: " + code));
		// The user "u1" set here is the one later found in sent requests. Tests overwrite the same
		// field to sign out or to switch kinds of user.
		k.a().user = new BDPlatformUser("u1", BDPlatformUser.UserType.Baidu, false, "bduss", "player");
		// Tag 60 is answered with FAQ so every new server can serve the customer center at once.
		server.reply(60, FAQ);
	}

	/** a new process: no click before the test's clicks; the server started and the platform ready */
	public static PlatformServer start() throws Exception {
		// lastClick is a private static field. Long.MIN_VALUE / 2 puts the last click far in the
		// past, yet the current time in milliseconds minus it still fits in a long, which it would
		// not with Long.MIN_VALUE itself.
		java.lang.reflect.Field lastClick = com.bridetra.platform.ui.manager.FastClickGuard.class.getDeclaredField("lastClick");
		lastClick.setAccessible(true);
		lastClick.setLong(null, Long.MIN_VALUE / 2);
		PlatformServer server = new PlatformServer(18083);
		server.start();
		init(server);
		return server;
	}

	/** open a desk tool as the game does; the container that comes up */
	public static ActivityController<DKContainerActivity> open(int functionCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context, not from an activity.
		Intent intent = new Intent(app, DKContainerActivity.class).putExtra("function_code", functionCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Robolectric records the start instead of running it. The intent actually started is
		// taken and built with setup(), which runs create through resume.
		Platform.getInstance().getViewController().start(app, intent, json -> System.out.println("[game] " + json));
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(DKContainerActivity.class, started).setup();
	}

	/** the view with this id name */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(android.app.Activity activity, String name) {
		return (T) activity.findViewById(com.bridetra.platform.util.ResourceUtil.getViewId(activity, name));
	}

	/** scroll a list to its end, as the user's finger would */
	public static void scrollToEnd(android.widget.AbsListView list, int count) throws Exception {
		// The listener sits in the private field mOnScrollListener. Calling it directly reports
		// all count items visible and then the idle state, as at the end of a finger scroll.
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		android.widget.AbsListView.OnScrollListener l = (android.widget.AbsListView.OnScrollListener) f.get(list);
		l.onScroll(list, 0, count, count);
		l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the texts on the screen */
	public static String screen(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible adds nothing, and neither do its children. Text inside the
		// error block only appears once the block is shown.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each text is followed by " | ". Tests can therefore match neighbouring fields in one
			// string, as in "新手礼包1 | 91 | …".
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void run() throws Exception {
		PlatformServer server = start();
		try {
			ActivityController<DKContainerActivity> controller = open(4001);
			DKContainerActivity container = controller.get();
			Drive.until(() -> screen(container.getWindow().getDecorView()).contains("充值"), 10000);
			System.out.println("[4001] " + screen(container.getWindow().getDecorView()));
			controller.pause().stop().destroy();
			// Tags 16, 76 and 12 get the gift, activity and message replies before the tools are
			// opened. Each tool waits for its own item title.
			server.reply(16, "{\"gifts\":[{\"name\":\"新手礼包\",\"endtime\":\"2026-12-31\",\"leftcount\":\"99\",\"content\":\"金币 x100\",\"status\":\"0\"}],"
					+ "\"title\":\"安装游戏助手领礼包\",\"installtext\":\"安装\",\"helperkey\":\"2\"}");
			server.paged(76, "{\"displayname\":\"安装游戏助手参加活动\",\"gameid\":\"2\"}", "activities",
					new org.json.JSONArray("[{\"id\":\"a1\",\"state\":\"1\",\"title\":\"双倍经验\",\"content\":\"周末双倍\"}]"), 20, 1, "next");
			server.paged(12, "{}", "messages", new org.json.JSONArray("[{\"id\":\"m1\",\"type\":8,\"readflag\":\"1\",\"title\":\"维护补偿\",\"time\":\"12-10\",\"content\":\"领取补偿\"}]"), 20, 0, "nextpage");
			for (int code : new int[] { 6001, 7001, 9001 }) {
				ActivityController<DKContainerActivity> toolController = open(code);
				DKContainerActivity tool = toolController.get();
				// One pattern covers all three tools, since each shows exactly one of these
				// titles.
				Drive.until(() -> screen(tool.getWindow().getDecorView()).matches(".*(新手礼包|维护补偿|双倍经验).*"), 10000);
				System.out.println("[" + code + "] " + tool.getPage().getClass().getSimpleName() + ": " + screen(tool.getWindow().getDecorView()));
				toolController.pause().stop().destroy();
			}
		} finally {
			server.stop();
		}
	}
}
