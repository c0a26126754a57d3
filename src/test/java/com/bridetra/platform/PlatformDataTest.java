/*
 * Checks platform parts that work without opening a page: the statistics reporter's requests,
 * loading the signed-in user from a user database with an older schema version, and the list
 * adapters that bind beans to rows. Rows are built by calling getView with no recycled view and a
 * new FrameLayout parent. Single views are then found by resource name for their text or
 * visibility. The statistics test and the redeem click each start a PlatformServer and stop it in
 * a finally block.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.obf.k;
import com.bridetra.platform.adapter.CommonItemAdapter;
import com.bridetra.platform.adapter.ErrorNoticeAdapter;
import com.bridetra.platform.adapter.NumberBoxAdapter;
import com.bridetra.platform.adapter.PrizeCardAdapter;
import com.bridetra.platform.adapter.QuestionAdapter;
import com.bridetra.platform.bean.ErrorNotice;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.model.NumberBox;
import com.bridetra.platform.model.PrizeCard;
import com.bridetra.platform.statistics.StatReporter;
import com.bridetra.platform.ui.model.MyQuestion;
import com.bridetra.platform.ui.model.QuestionItem;
import com.bridetra.platform.userdb.UserDatabase;
import com.bridetra.platform.util.ResourceUtil;

import gameserver.PlatformServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import proj.Drive;

@RunWith(RobolectricTestRunner.class)
public class PlatformDataTest {

	/**
	 * The Robolectric application, used as the Context for adapters, inflated rows, the clipboard
	 * and the database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Passing null as convertView means each call binds a newly made row. Two calls for the same
	 * position give two separate views.
	 */
	private View row(android.widget.BaseAdapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(app));
	}

	private String text(View row, String id) {
		return ((TextView) row.findViewById(ResourceUtil.getViewId(app, id))).getText().toString();
	}

	private int visibility(View row, String id) {
		return row.findViewById(ResourceUtil.getViewId(app, id)).getVisibility();
	}

	@Test
	public void statisticsAreReportedForASignedInUser() throws Exception {
		// The request is sent asynchronously, so the test waits until exactly one is recorded
		// before reading it.
		PlatformServer server = PlatformExample.start();
		try {
			StatReporter.getInstance().reportEvent("8");
			Drive.until(() -> server.requests.size() == 1, 10000);
			JSONObject sent = server.requests.get(0);
			// Tag "104" marks the statistics request, and "u1" is the user that
			// PlatformExample.init signs in.
			assertEquals("104", sent.getString("tag"));
			assertEquals("8", sent.getString("statisticsid"));
			assertEquals("u1", sent.getString("userid"));
			// nobody signed in: nothing is sent
			k.a().user = null;
			StatReporter.getInstance().reportEvent("9");
			Drive.until(() -> true, 1000);
			assertEquals(1, server.requests.size());
			// an account request is still built, without the account
			assertEquals("act1", new JSONObject(com.bridetra.platform.request.RequestBuilder.getInstance().buildActivityRequest("act1")).getString("gameActivityId"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theUserDatabaseKeepsItsUsersAcrossTheUpgrade() {
		// a version 3 database, as an older platform left it
		SQLiteOpenHelper old = new SQLiteOpenHelper(app, "dk_user.db", null, 3) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,phonenumber TEXT,kubi TEXT,registtype INTEGER,"
						+ "logouttime DOUBLE,userstate INTEGER,logintype INTEGER,loginmarktime DOUBLE,dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,baidu91token TEXT)");
				// The rows differ in loginmarktime, 1000 against 2000. The user loaded afterwards
				// is the 2000 row, and its logintype 3 comes back as USER_LOGINTYPE_BAIDU.
				db.execSQL("insert into dk_user(bduserid,username,sessionid,logintype,loginmarktime,dkuserid) values('b1','older','s1',1,1000,'d1')");
				db.execSQL("insert into dk_user(bduserid,username,sessionid,logintype,loginmarktime,dkuserid) values('b2','newer','s2',3,2000,'d2')");
			}

			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		};
		// Getting a writable database runs onCreate. Both the database and the helper are then
		// closed so UserDatabase opens the file itself.
		old.getWritableDatabase().close();
		old.close();
		SynLoginUserInfo user = new UserDatabase(app).loadLoginUser();
		assertEquals("newer", user.getUsername());
		assertEquals("d2", user.getDkuid());
		// sessionid is read back through getDktoken, just as dkuserid is read back through
		// getDkuid.
		assertEquals("s2", user.getDktoken());
		assertEquals(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU, user.getLogintype());
		// Once the file is deleted, loadLoginUser returns null rather than throwing.
		app.deleteDatabase("dk_user.db");
		assertNull(new UserDatabase(app).loadLoginUser());
	}

	@Test
	public void theAdaptersBindTheirRows() throws Exception {
		// The same notice object is used twice, so rows 0 and 1 differ only by position, and only
		// row 0 shows the new badge.
		ErrorNotice notice = new ErrorNotice();
		notice.setTitle("<b>维护</b>");
		notice.setTime("12-10");
		notice.setText("服务器维护中");
		ErrorNoticeAdapter notices = new ErrorNoticeAdapter(app, Arrays.asList(notice, notice));
		// The markup in the title is not part of the displayed text; only the inner words remain.
		assertEquals("维护", text(row(notices, 0), "bd_errornotice_tv_title"));
		assertEquals(View.VISIBLE, visibility(row(notices, 0), "bd_errornotice_iv_new"));
		assertEquals(View.GONE, visibility(row(notices, 1), "bd_errornotice_iv_new"));

		NumberBox box = new NumberBox();
		box.setTitle("新手礼包");
		// The code has spaces around it. The copy button puts it on the clipboard trimmed and
		// shows a toast.
		box.setNumber(" ABC123 ");
		box.setValue("50");
		box.setContent("金币");
		NumberBoxAdapter boxes = new NumberBoxAdapter(app, new ArrayList<NumberBox>(Arrays.asList(box)));
		View boxRow = row(boxes, 0);
		// When bound, the value gets a unit suffix and the content gets a label prefix.
		assertEquals("50元", text(boxRow, "tv_gamebox_value"));
		assertEquals("礼包内容：金币", text(boxRow, "tv_numberbox_content"));
		boxRow.findViewById(ResourceUtil.getViewId(app, "btn_gamenumberbox_copy")).performClick();
		assertEquals("ABC123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		ArrayList<PrizeCard> cards = new ArrayList<PrizeCard>();
		// Statuses "0", "1" and "2" give three rows. The redeem button is invisible for "0" and
		// visible for "1", and the used-state icon is visible for "2".
		for (String status : new String[] { "0", "1", "2" }) {
			PrizeCard card = new PrizeCard();
			card.setTitle("代金券" + status);
			card.setStartTime("12-01");
			card.setEndTime("12-31");
			card.setStatus(status);
			cards.add(card);
		}
		PrizeCardAdapter prizes = new PrizeCardAdapter(app, cards, null, "", new com.bridetra.platform.view.user.UserCenterView());
		// The start and end times are joined with a separator into one text.
		assertEquals("12-01至12-31", text(row(prizes, 0), "tv_valuetime"));
		assertEquals(View.INVISIBLE, visibility(row(prizes, 0), "btn_goprize"));
		assertEquals(View.VISIBLE, visibility(row(prizes, 1), "btn_goprize"));
		assertEquals(View.VISIBLE, visibility(row(prizes, 2), "iv_use_state"));
		// redeemed with the helper installed, where neither its service nor a user page was handed in
		PlatformServer server = PlatformExample.start();
		try {
			android.content.pm.PackageInfo helper = new android.content.pm.PackageInfo();
			helper.packageName = "com.bridetra.game.helper";
			org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(helper);
			// The click only has to complete without an exception; nothing after it is asserted.
			row(new PrizeCardAdapter(app, cards, null, "", null), 1).findViewById(ResourceUtil.getViewId(app, "btn_goprize")).performClick();
		} finally {
			server.stop();
		}

		// The item has only a title. Its number is the position plus one, so row 0 shows "1".
		ArrayList<QuestionItem> faq = new ArrayList<QuestionItem>(Arrays.asList(new QuestionItem(new JSONObject("{\"title\":\"充值没到账\"}"))));
		View faqRow = row(new CommonItemAdapter(app, faq), 0);
		assertEquals("1", text(faqRow, "dk_tv_question_number"));
		assertEquals("充值没到账", text(faqRow, "dk_tv_question_title"));

		ArrayList<MyQuestion> mine = new ArrayList<MyQuestion>(Arrays.asList(
				new MyQuestion(new JSONObject("{\"title\":\"礼包\",\"status\":\"已回复\",\"time\":\"12-01\",\"reply\":\"已补发\"}")),
				new MyQuestion(new JSONObject("{\"title\":\"黑屏\",\"status\":\"处理中\",\"time\":\"12-02\"}"))));
		// Only the first question has a reply, so the second row hides its whole reply layout.
		QuestionAdapter questions = new QuestionAdapter(app, mine);
		assertEquals("状态: 已回复", text(row(questions, 0), "dk_tv_question_status"));
		assertEquals("已补发", text(row(questions, 0), "dk_tv_my_question_reply"));
		assertEquals(View.GONE, visibility(row(questions, 1), "dk_layout_my_question_reply"));
	}
}
