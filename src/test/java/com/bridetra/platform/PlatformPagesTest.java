/*
 * Drives the gifts, activities and messages pages against a PlatformServer started before each
 * test. setUp makes Robolectric answer a bind to the helper's user-service action with a Recorder.
 * Each call a page makes to the helper then shows up in helper.actions as an action number, a
 * colon and a JSON payload. The helper counts as installed once installHelper adds its package to
 * the package manager. Tests queue replies or failures per tag, open a page by function code and
 * wait for its first item. They then click and scroll, and check screen text, toasts, dialogs and
 * recorded requests.
 */
package com.bridetra.platform;

import static com.bridetra.platform.PlatformExample.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.ui.DKContainerActivity;

import gameserver.PlatformServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import proj.Drive;

@RunWith(RobolectricTestRunner.class)
public class PlatformPagesTest {

	/**
	 * Used both as the package of the bind intent and as the package that installHelper installs.
	 */
	private static final String HELPER = "com.bridetra.game.helper";

	private PlatformServer server;

	private ActivityController<DKContainerActivity> controller;

	/**
	 * Records every call the pages make to the helper service; tests read its actions list.
	 */
	private final IDKUserService.Recorder helper = new IDKUserService.Recorder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		server = PlatformExample.start();
		app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.bridetra.game.helper.ex.uservice.IDKUserService").setPackage(HELPER);
		// After this, a bindService with this intent connects to the Recorder under the given
		// component name.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(HELPER, "UserService"), helper);
	}

	@After
	public void tearDown() {
		Drive.closeDialogs();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/**
	 * The tests pass 2, the same number they put in the replies' helperkey and appversion fields.
	 */
	private void installHelper(int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = HELPER;
		info.versionCode = version;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private String screen() {
		return PlatformExample.screen(controller.get().getWindow().getDecorView());
	}

	private void open(int code, String waitFor) throws Exception {
		controller = PlatformExample.open(code);
		Drive.until(() -> screen().contains(waitFor), 10000);
	}

	/**
	 * Builds count objects from key/value pairs, replacing every "#" in a value with the 1-based
	 * index, so items(2, "name", "新手礼包#") gives 新手礼包1 and 新手礼包2. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static JSONArray items(int count, String... keysAndValues) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = 1; i <= count; i++) {
			JSONObject o = new JSONObject();
			for (int k = 0; k < keysAndValues.length; k += 2) {
				o.put(keysAndValues[k], keysAndValues[k + 1].replace("#", String.valueOf(i)));
			}
			array.put(o);
		}
		return array;
	}

	/**
	 * Runs the main looper's tasks due within the next second. Tests call it before a click so
	 * pending UI work is done and the click is spaced from the previous one.
	 */
	private static void waitAMoment() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void giftsListAndOpeningAGiftByTheUsersKind() throws Exception {
		installHelper(2);
		// With "#" as the index, gift 1 gets leftcount "91" and status "1", and gift 2 gets "92"
		// and "2". The reply's userid "game7" is what reaches the helper as gameid.
		server.reply(16, new JSONObject().put("gifts", items(2, "name", "新手礼包#", "endtime", "2026-12-3#", "leftcount", "9#", "content", "金币 x#", "status", "#"))
				.put("appname", "http://127.0.0.1:18083/helper.apk").put("title", "安装助手领礼包").put("installtext", "安装").put("userid", "game7").put("helperkey", "2").toString());
		open(6001, "新手礼包2");
		assertTrue(screen().contains("新手礼包1 | 91 | 2026-12-31 | 金币 x1 | 打开"));
		ListView list = find(controller.get(), "dk_gifts_list");
		// the header is row 0; status "1" is no new gift, status "2" neither: only "0" is new
		assertEquals(View.GONE, list.getChildAt(1).findViewById(com.bridetra.platform.util.ResourceUtil.getViewId(app, "dk_gifts_item_new_sign")).getVisibility());
		View open = list.getChildAt(1).findViewById(com.bridetra.platform.util.ResourceUtil.getViewId(app, "dk_gifts_item_button_open"));
		// a Baidu user with a ticket: the helper is asked for the gift (action 8)
		open.performClick();
		assertEquals(1, helper.actions.size());
		// The action string is "8:" followed by JSON, so substring(2) removes the prefix before
		// parsing.
		assertTrue(helper.actions.get(0), helper.actions.get(0).startsWith("8:") && new JSONObject(helper.actions.get(0).substring(2)).getString("gameid").equals("game7"));
		// a Baidu user without a ticket: log in again
		k.a().user = new BDPlatformUser("u1", BDPlatformUser.UserType.Baidu, false, "", "player");
		open.performClick();
		assertTrue(Drive.dialog().contains("请重新登录"));
		// not a Baidu account
		k.a().user = new BDPlatformUser("u2", BDPlatformUser.UserType._91, false, "", "player");
		open.performClick();
		assertEquals("请使用百度账号登录", ShadowToast.getTextOfLatestToast());
		// a guest: the account is upgraded, and the page closes
		k.a().user = new BDPlatformUser("u3", BDPlatformUser.UserType.Baidu, true, "", "guest");
		open.performClick();
		assertEquals(1, k.a().guestUpgrades);
		assertTrue(controller.get().isFinishing());
		// The guest click sent nothing to the helper; the single recorded action is still the
		// first.
		assertEquals(1, helper.actions.size());
	}

	@Test
	public void emptyGiftsAndTheHelpersInstallButton() throws Exception {
		// One gift with status "0" and no helper installed, so its row shows the install button
		// with the reply's installtext, and the new badge.
		server.reply(16, new JSONObject().put("gifts", items(1, "name", "礼包", "status", "0")).put("installtext", "安装助手").put("title", "安装助手领礼包").put("helperkey", "2").toString());
		open(6001, "礼包");
		// no helper: the tips bar and the install button
		assertEquals(View.VISIBLE, find(controller.get(), "dk_gifts_tips").getVisibility());
		ListView list = find(controller.get(), "dk_gifts_list");
		android.widget.Button install = list.getChildAt(1).findViewById(com.bridetra.platform.util.ResourceUtil.getViewId(app, "dk_gifts_item_button_install"));
		assertEquals(View.VISIBLE, install.getVisibility());
		assertEquals("安装助手", install.getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(com.bridetra.platform.util.ResourceUtil.getViewId(app, "dk_gifts_item_new_sign")).getVisibility());
		controller.pause().stop().destroy();
		// An empty gifts array shows the not-exist view instead of items. With no item text to
		// wait for, the wait checks that view's visibility.
		server.reply(16, new JSONObject().put("gifts", new JSONArray()).toString());
		controller = PlatformExample.open(6001);
		Drive.until(() -> find(controller.get(), "dk_gifts_not_exist").getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void activitiesComePageByPageAndOpenThroughTheHelper() throws Exception {
		// 25 activities served 20 at a time: the list starts with activities 1 to 20, and the
		// second page adds 21 to 25.
		String base = new JSONObject().put("displayname", "活动助手").put("gameid", "2").put("gamename", "http://127.0.0.1:18083/helper.apk").toString();
		JSONArray all = items(25, "id", "act#", "state", "1", "title", "活动#", "content", "内容#", "imageurl", "http://127.0.0.1:18083/a#.png");
		server.paged(76, base, "activities", all, 20, 1, "next");
		open(9001, "活动1");
		ListView list = find(controller.get(), "dk_activity_list");
		assertEquals(20, list.getAdapter().getCount());
		// Each row's first child carries its image URL as its tag; for row 0 that is the a1 image.
		assertEquals("http://127.0.0.1:18083/a1.png", ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).getTag());
		// the next page fails once; at the end of the list again, it is asked again
		server.fail(76, 2000, "服务器忙");
		// asked is the count before scrolling; the wait is for exactly one more request, the one
		// that fails.
		int asked = server.requests.size();
		PlatformExample.scrollToEnd(list, 20);
		Drive.until(() -> server.requests.size() == asked + 1, 10000);
		server.paged(76, base, "activities", all, 20, 1, "next");
		// Scrolling again on each check keeps asking until a request meets the restored reply. The
		// loop ends at 20 + 5 = 25 rows.
		Drive.until(() -> {
			PlatformExample.scrollToEnd(list, 20);
			return list.getAdapter().getCount() == 25;
		}, 10000);
		// The last request, the one that brought the second page, carries pageid "2".
		assertEquals("2", server.requests.get(server.requests.size() - 1).getString("pageid"));
		// the helper is missing: the install dialog
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Drive.dialog().contains("此功能需要安装游戏助手"));
		// with the helper, an open activity goes to it (action 2)
		installHelper(2);
		// Spaces this click from the previous one and lets pending work run after the install.
		waitAMoment();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, helper.actions.size());
		// Action 2's payload carries the first activity's id, act1, under gameActivityId.
		assertEquals("act1", new JSONObject(helper.actions.get(0).substring(2)).getString("gameActivityId"));
	}

	@Test
	public void messagesPagedReadAndRewardsClaimed() throws Exception {
		installHelper(2);
		// 21 messages, one more than the page size of 20. Message 2 becomes a link message (type 4
		// with linkurl), and message 3 takes type 12.
		JSONArray messages = items(21, "id", "m#", "type", "8", "readflag", "1", "title", "消息#", "time", "12-0#", "content", "内容#", "source", "运营");
		messages.getJSONObject(1).put("type", 4).put("linkurl", "http://127.0.0.1:18083/news");
		messages.getJSONObject(2).put("type", 12);
		server.paged(12, new JSONObject().put("appversion", "2").toString(), "messages", messages, 20, 0, "nextpage");
		open(7001, "消息1");
		ListView list = find(controller.get(), "dk_message_list");
		// the next page, then no more
		// the footer row counts too, but cannot be tapped
		assertFalse(list.getAdapter().isEnabled(20));
		// This scroll asks for the next page. The repeat right after must not start another
		// request, which the count of 2 below confirms.
		PlatformExample.scrollToEnd(list, 21);
		// at the end again before the page came: it is asked once
		PlatformExample.scrollToEnd(list, 21);
		Drive.until(() -> list.getAdapter().getCount() == 22, 10000);
		waitAMoment();
		assertEquals(2, server.requests.size());
		// After the second page, the adapter holds 21 messages plus the footer, 22 items.
		assertEquals(21, list.getAdapter().getCount() - 1);
		// Scrolling to the end of 22 items sends a third request, with pageid "2", and the reply
		// brings the no-more-messages toast.
		PlatformExample.scrollToEnd(list, 22);
		Drive.until(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("2", server.requests.get(2).getString("pageid"));
		// open a message: its detail, and the read receipt
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(screen().contains("内容1"));
		// The read receipt is tag 15 with the message id. The test waits for it instead of
		// checking at once.
		Drive.until(() -> server.requests.stream().anyMatch(r -> "15".equals(r.optString("tag")) && "m1".equals(r.optString("messageid"))), 10000);
		// claim the reward: its error codes, then success
		android.widget.Button claim = find(controller.get(), "dk_message_content_bt_canclick");
		assertEquals("领取", claim.getText().toString());
		// Each row pairs an error code for the claim request, tag 58, with the toast it must
		// produce.
		String[][] answers = { { "1089", "已经领取过了" }, { "1091", "奖励已过期" }, { "2000", "领取失败" } };
		for (String[] a : answers) {
			server.fail(58, Integer.parseInt(a[0]), "");
			waitAMoment();
			claim.performClick();
			Drive.until(() -> a[1].equals(ShadowToast.getTextOfLatestToast()), 10000);
		}
		// An empty object as the reply counts as success. The no-click button then reads as
		// claimed, and the claim request carries type "2".
		server.reply(58, "{}");
		waitAMoment();
		claim.performClick();
		Drive.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("已领取", ((android.widget.Button) find(controller.get(), "dk_message_content_bt_noclick")).getText().toString());
		JSONObject sent = server.requests.get(server.requests.size() - 1);
		assertEquals("58", sent.getString("tag"));
		assertEquals("2", sent.getString("type"));
		// back to the list; a link message shows its own button; a claimed one is disabled
		controller.get().onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());
		// Item 1 is the link message. The same claim button is relabelled, and clicking it starts
		// an activity for its linkurl.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("查看详情", claim.getText().toString());
		waitAMoment();
		claim.performClick();
		// The intent started by the click has the message's linkurl as its data.
		assertEquals("http://127.0.0.1:18083/news", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		controller.get().onBackPressed();
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Message 3, of type 12, gets the disabled no-click button and no claim button.
		assertFalse(find(controller.get(), "dk_message_content_bt_noclick").isEnabled());
		assertEquals(View.GONE, claim.getVisibility());
	}

	@Test
	public void aLostSessionWhileClaimingAsksForLogin() throws Exception {
		// One message of type 11 with readflag "2", and the claim request set to fail with 1004
		// before the page opens.
		server.paged(12, "{}", "messages", items(1, "id", "m#", "type", "11", "readflag", "2", "title", "奖励#"), 20, 0, "nextpage");
		server.fail(58, 1004, "session");
		open(7001, "奖励1");
		ListView list = find(controller.get(), "dk_message_list");
		list.performItemClick(list.getChildAt(0), 0, 0);
		find(controller.get(), "dk_message_content_bt_canclick").performClick();
		Drive.until(() -> Drive.dialog().startsWith("需要登录"), 10000);
	}
}
