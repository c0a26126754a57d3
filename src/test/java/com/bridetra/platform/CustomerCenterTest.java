/*
 * Drives the customer-center container in Robolectric against a local PlatformServer started anew
 * for each test. Each test opens the container through PlatformExample.open with a function code
 * and waits with Drive.until for text to appear. It then clicks views found by resource id name
 * and checks screen text, toasts, dialogs and the JSON requests the server recorded. setUp clears
 * the SDK's recorded events and starts the server. tearDown closes dialogs, destroys the last
 * container still held and stops the server, so a test may leave its final container open.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bridetra.game.DKGameSDK;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.view.activity.ActivityPage;
import com.bridetra.platform.view.activity.CustomerCenterPage;
import com.bridetra.platform.view.activity.GiftsView;
import com.bridetra.platform.view.activity.MessageView;

import gameserver.PlatformServer;

import java.time.Duration;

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
public class CustomerCenterTest {

	/**
	 * Tests read its requests list to see what the page sent, and call reply and fail to set the
	 * answer for a request tag before the page asks.
	 */
	private PlatformServer server;

	/**
	 * Holds the last opened container. Tests that open several destroy the previous one before
	 * reassigning, so tearDown has only the last to close.
	 */
	private ActivityController<DKContainerActivity> controller;

	@Before
	public void setUp() throws Exception {
		// EVENTS keeps what earlier tests recorded, so it is cleared here for the exact string
		// comparison at the end of the FAQ test.
		DKGameSDK.EVENTS.clear();
		server = PlatformExample.start();
	}

	@After
	public void tearDown() {
		Drive.closeDialogs();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** the view of the container with this id name */
	private <T extends View> T view(String name) {
		// The id is resolved by name at run time. findViewById returns null when the current page
		// has no such view, which the retry-button checks rely on.
		Context c = controller.get();
		return controller.get().findViewById(ResourceUtil.getViewId(c, name));
	}

	private String screen() {
		return PlatformExample.screen(controller.get().getWindow().getDecorView());
	}

	/**
	 * Waits up to ten seconds for the first FAQ title from PlatformExample.FAQ. That text is on
	 * screen only once the FAQ request has been answered, so later steps see a loaded page.
	 */
	private DKContainerActivity openCustomerCenter() throws Exception {
		controller = PlatformExample.open(4001);
		Drive.until(() -> screen().contains("充值没到账怎么办"), 10000);
		return controller.get();
	}

	@Test
	public void eachFunctionCodeOpensItsPage() throws Exception {
		Class<?>[] pages = { CustomerCenterPage.class, GiftsView.class, MessageView.class, ActivityPage.class };
		// codes[i] must match pages[i]. Each container is destroyed inside the loop before the
		// next code is opened.
		int[] codes = { 4001, 6001, 7001, 9001 };
		for (int i = 0; i < codes.length; i++) {
			controller = PlatformExample.open(codes[i]);
			assertEquals(pages[i], controller.get().getPage().getClass());
			controller.pause().stop().destroy();
		}
		// the account page is not in this platform: the container closes
		controller = PlatformExample.open(5001);
		assertNull(controller.get().getPage());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void customerCenterShowsTheFaqTakesAQuestionAndListsMine() throws Exception {
		openCustomerCenter();
		// FAQ: the second category, then an answer
		ViewGroup types = view("dk_layout_question_type");
		// Child 1 of the type layout is the second FAQ category, whose only question is the title
		// waited for next.
		types.getChildAt(1).findViewById(ResourceUtil.getViewId(controller.get(), "dk_btn_customer_type")).performClick();
		ListView questions = view("dk_list_view_question");
		Drive.until(() -> screen().contains("忘记密码"), 2000);
		// Tapping row 0 shows that category's first item content in the detail text view.
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		assertEquals("用手机找回", ((android.widget.TextView) view("dk_tv_question_detail_content")).getText().toString());
		// submit a question
		ViewPager pager = view("dk_customer_touch_page");
		// Page 1 of the pager is the submit form. The main looper is run for a second so the page
		// switch and its view creation finish before the screen is read.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the first type is a game question: its tip shows
		assertTrue(screen().contains("请写清楚区服和角色名"));
		((EditText) view("dk_et_submit_question")).setText("登录后黑屏, 进不了游戏");
		((EditText) view("dk_et_submit_phone")).setText("13800138000");
		view("dk_btn_submit_question").performClick();
		Drive.until(() -> Drive.dialog().startsWith("提交成功"), 10000);
		// Tag "61" picks the submission out from other recorded requests, such as the FAQ request.
		// get() fails the test if no submission was sent.
		JSONObject sent = server.requests.stream().filter(r -> "61".equals(r.optString("tag"))).findFirst().get();
		assertEquals("登录后黑屏, 进不了游戏", sent.getString("question"));
		assertEquals("13800138000", sent.getString("phone"));
		assertEquals("3", sent.getString("logintype"));
		// my questions
		pager.setCurrentItem(2);
		// The third page shows the user's questions from the FAQ reply's myquestions array, so
		// both the title and its reply text must appear.
		Drive.until(() -> screen().contains("礼包领不了"), 2000);
		assertTrue(screen().contains("已补发"));
		// back on the FAQ, whose view the pager made anew: still the chosen category
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen().contains("忘记密码"));
		assertFalse(screen().contains("充值没到账怎么办"));
		// the SDK's events carry the game's app id
		assertEquals("[cp_submit_statistic:1001, cp_private_statistic:1001]", DKGameSDK.EVENTS.toString());
	}

	@Test
	public void submitFormChecksItsFields() throws Exception {
		openCustomerCenter();
		((ViewPager) view("dk_customer_touch_page")).setCurrentItem(1);
		// Each row holds the question text, the phone and the expected toast. The rows run from
		// empty input, through text that is too short and a phone of the wrong length, to an
		// 11-digit number the form still rejects.
		String[][] cases = { { "", "", "请输入问题描述" }, { "黑屏了", "", "问题描述不能少于 10 个字" },
				{ "登录后黑屏, 进不了游戏", "1380013", "手机号码应为 11 位" }, { "登录后黑屏, 进不了游戏", "12800138000", "手机号码不正确" } };
		int before = server.requests.size();
		for (String[] c : cases) {
			// Advancing the looper a second before each attempt spaces each click from the
			// previous one, as the other tests do before repeated clicks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			((EditText) view("dk_et_submit_question")).setText(c[0]);
			((EditText) view("dk_et_submit_phone")).setText(c[1]);
			view("dk_btn_submit_question").performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the four cases reached the server: each was rejected before a request was made.
		assertEquals(before, server.requests.size());
		// nobody signed in: nothing is sent, and the screen is not left behind the progress dialog
		com.baidu.bdgame.sdk.obf.k.a().user = null;
		((EditText) view("dk_et_submit_question")).setText("登录后黑屏, 进不了游戏");
		((EditText) view("dk_et_submit_phone")).setText("13800138000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view("dk_btn_submit_question").performClick();
		assertEquals(before, server.requests.size());
		// The latest dialog created must exist and no longer be showing. getLatestDialog returning
		// null here would end the test with an exception.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failuresShowTheirReactions() throws Exception {
		// the server's own error: its text in the error block
		server.fail(60, 2000, "服务器忙");
		// The FAQ request is tag 60, the one PlatformExample.init answers. Failing it with code
		// 2000 puts the server's text, after a prefix, into the error block.
		controller = PlatformExample.open(4001);
		Drive.until(() -> view("dk_layout_net_work_error").getVisibility() == View.VISIBLE, 10000);
		assertTrue(screen().contains("请求失败: 服务器忙"));
		// one retry button, and it asks again
		assertNull(view("dk_btn_message_retry"));
		// Replacing the failure with the normal FAQ reply lets the retry click load the page.
		server.reply(60, PlatformExample.FAQ);
		view("dk_btn_customer_retry").performClick();
		Drive.until(() -> screen().contains("充值没到账怎么办"), 10000);
		controller.pause().stop().destroy();
		// the message page's error block holds its own retry button
		server.fail(12, 2000, "服务器忙");
		controller = PlatformExample.open(7001);
		Drive.until(() -> view("dk_layout_net_work_error").getVisibility() == View.VISIBLE, 10000);
		assertNull(view("dk_btn_customer_retry"));
		// Message requests are tag 12. This reply carries one message in the "messages" array, and
		// its title is what the retry wait looks for.
		server.paged(12, "{}", "messages", new org.json.JSONArray("[{\"id\":\"m1\",\"title\":\"维护补偿\"}]"), 20, 0, "nextpage");
		view("dk_btn_message_retry").performClick();
		Drive.until(() -> screen().contains("维护补偿"), 10000);
		controller.pause().stop().destroy();
		// a lost session: the login dialog
		server.fail(60, 1004, "session invalid");
		controller = PlatformExample.open(4001);
		Drive.until(() -> Drive.dialog().startsWith("需要登录"), 10000);
		controller.pause().stop().destroy();
		// no network: the error block, and retry asks again
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the page shows its error block without sending anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		controller = PlatformExample.open(4001);
		Drive.until(() -> view("dk_layout_net_work_error").getVisibility() == View.VISIBLE, 10000);
		// The five requests are the failed FAQ, its retry, the failed message list, its retry and
		// the FAQ that got 1004. The offline open added none.
		assertEquals(5, server.requests.size());
	}
}
