/*
 * Robolectric tests of the password-pay panel, built on PwdPayExample's fixture: each test seeds
 * the caches, opens the panel, drives it with clicks and typing, and checks its texts, the dialog
 * on top and what the merchant was told. tearDown closes dialogs and destroys the controller after
 * each test, so a test that opens a second panel must first do the same, as the loop and the
 * channel-discount test do.
 */
package com.baidu.paysdk.ui;

import static com.baidu.paysdk.ui.PwdPayExample.find;
import static com.baidu.paysdk.ui.PwdPayExample.screen;
import static com.baidu.paysdk.ui.PwdPayExample.tap;
import static com.baidu.paysdk.ui.PwdPayExample.text;
import static com.baidu.paysdk.ui.PwdPayExample.topDialog;
import static com.baidu.paysdk.ui.PwdPayExample.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.wallet.base.stastics.PayStatisticsUtil;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import proj.Drive;

@RunWith(RobolectricTestRunner.class)
public class PwdPayTest {

	/**
	 * Replaced by every open; whatever it holds last is what tearDown destroys.
	 */
	private ActivityController<PwdPayActivity> controller;

	@After
	public void tearDown() {
		Drive.closeDialogs();
		controller.pause().stop().destroy();
	}

	private PwdPayActivity open(boolean payByCard) throws Exception {
		// Seeds before opening, so each panel starts from freshly filled caches.
		PwdPayExample.seed(payByCard);
		controller = PwdPayExample.open();
		return controller.get();
	}

	private View root() {
		return controller.get().getWindow().getDecorView();
	}

	/** six digits and pay; the dialog or panel that follows */
	private void pay() throws Exception {
		// the panel's own double-tap guard counts on the wall clock
		Thread.sleep(600);
		typePassword(controller.get(), "123456");
		find(root(), "pay_layout").performClick();
		Drive.until(() -> true, 200);
	}

	private static void tick(View dialog, String name) throws Exception {
		find(dialog, name).performClick();
		Drive.until(() -> true, 100);
	}

	@Test
	public void channelDiscountIsCalculatedByTheServerAndEmptyCardListOpens() throws Exception {
		// a card with a channel discount: the pay server counts the amount (a test's own answer)
		PwdPayExample.seed(true);
		// The first card gets the same channel activity id as the scripted calc answer, so the
		// panel shows the amount before the discount, 12800, as ¥128.00.
		com.baidu.paysdk.storage.PayDataCache.getInstance().getPayResponse().bond_cards[0].channel_activity_id = "act1";
		com.baidu.paysdk.datamodel.CalcPaymentResponse calc = new com.baidu.paysdk.datamodel.CalcPaymentResponse();
		calc.attended_bank_activity_list_id = "act1";
		calc.amount_before_channel = "12800";
		calc.easypay_amount = "11800";
		BaseBean.answer(16, 0, "", calc);
		controller = PwdPayExample.open();
		assertEquals(View.VISIBLE, find(root(), "pay_amount_before_channel").getVisibility());
		assertEquals("¥128.00", text(root(), "pay_amount_before_channel"));
		// Closes the first panel by hand before the second one replaces controller, which tearDown
		// then destroys.
		Drive.closeDialogs();
		controller.pause().stop().destroy();
		// debit cards only, none of them bound, while five credit cards are: the payment choice still opens
		PwdPayExample.seed(false);
		BeanRequestCache.getInstance().addBeanRequestToCache("key_pay_request", new PayRequest("sp001", "12800", true, false));
		com.baidu.wallet.base.datamodel.CardData.BondCard[] credit = new com.baidu.wallet.base.datamodel.CardData.BondCard[5];
		for (int i = 0; i < credit.length; i++) {
			credit[i] = new com.baidu.wallet.base.datamodel.CardData.BondCard();
			credit[i].card_type = 1;
			credit[i].account_no = "439200567" + i;
		}
		// Replaces the two seeded cards with five credit cards, leaving no debit card at all.
		com.baidu.paysdk.storage.PayDataCache.getInstance().getPayResponse().bond_cards = credit;
		controller = PwdPayExample.open();
		find(root(), "payment_layout").performClick();
		Drive.until(() -> true, 100);
		assertTrue(topDialog().isShowing());
		// 余额 in the choice dialog shows the balance option is still offered.
		assertTrue(screen(topDialog().getWindow().getDecorView()).contains("余额"));
	}

	@Test
	public void payWithThePasswordEndsUnpaid() throws Exception {
		PwdPayActivity panel = open(false);
		// With payByCard false the balance is the method, so the panel shows the seeded balance of
		// 5000 as ¥50.00, not the ¥128.00 order.
		assertEquals("¥50.00", text(root(), "pay_amount"));
		assertEquals("付款方式: 余额支付", text(root(), "payment"));
		assertFalse(find(root(), "pay_layout").isEnabled());
		// Five digits keep pay disabled; only the six typed in pay() enable it.
		typePassword(panel, "12345");
		assertFalse(find(root(), "pay_layout").isEnabled());
		pay();
		// After the unpaid answer, the button is either usable again or the panel is already
		// closing.
		assertTrue(find(root(), "pay_layout").isEnabled() || panel.isFinishing());
		assertEquals("支付未完成 | 确定 | ", screen(topDialog().getWindow().getDecorView()));
		tap(topDialog().getWindow().getDecorView(), "确定");
		// Exactly one result: closing the unpaid dialog reports a cancellation to the merchant.
		assertEquals("[cancelled]", PayCallBackManager.RESULTS.toString());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void payFailuresByErrorCode() throws Exception {
		// a wrong password, and a locked one: the error line and "forget password"
		for (int code : new int[] { 100015, 100018 }) {
			open(false);
			BaseBean.answer(14, code, "密码错误" + code, null);
			pay();
			assertEquals("密码错误" + code, text(root(), "error_tip"));
			assertEquals(View.VISIBLE, find(root(), "forget_pwd").getVisibility());
			assertEquals("", ((android.widget.EditText) ((ViewGroup) find(root(), "pwd_input_box")).getChildAt(0)).getText().toString());
			tearDown();
		}
		// no network: dialog 11; the card payment also records its failure
		open(true);
		// Card payment this time, so a -8 failure also records the onekeyPayAcceptFail:-8 event
		// and hides the password layout behind the network dialog.
		BaseBean.answer(13, -8, "", null);
		pay();
		assertEquals("网络不可用, 请检查网络设置 | 取消 | 设置 | ", screen(topDialog().getWindow().getDecorView()));
		assertEquals(View.GONE, find(root(), "pwd_pay_layout").getVisibility());
		assertTrue(PayStatisticsUtil.EVENTS.contains("onekeyPayAcceptFail:-8"));
		tap(topDialog().getWindow().getDecorView(), "取消");
		assertEquals("[cancelled]", PayCallBackManager.RESULTS.toString());
	}

	@Test
	public void choosingThePaymentRecomputesTheAmount() throws Exception {
		PwdPayActivity panel = open(true);
		// by card: the first card, the whole order
		assertEquals("付款方式: 工商银行 储蓄卡 ****1234", text(root(), "payment"));
		assertEquals("¥128.00", text(root(), "pay_amount"));
		find(root(), "payment_layout").performClick();
		View choose = topDialog().getWindow().getDecorView();
		tick(choose, "balance_tip");
		tick(choose, "score_tip");
		// 300 points are worth 3.00 yuan, 100 points per yuan, and all 300 are used.
		assertEquals("积分 300 (抵 3.00 元, 使用 300 积分)", text(choose, "score_tip"));
		((ViewGroup) find(choose, "bankcard_layout")).getChildAt(1).findViewById(ResUtils.id(panel, "bankcard_layout")).performClick();
		Drive.until(() -> true, 100);
		find(choose, "confirm_layout").performClick();
		Drive.until(() -> true, 100);
		// 128.00 - 50.00 balance - 3.00 points, on the credit card
		assertEquals("¥75.00", text(root(), "pay_amount"));
		assertEquals("付款方式: 招商银行 信用卡 ****5678", text(root(), "payment"));
		PayRequest request = (PayRequest) BeanRequestCache.getInstance().getBeanRequestFromCache("key_pay_request");
		// The request keeps raw units: the whole 5000 balance and all 300 points.
		assertEquals("5000", request.getmBalancePayAmount());
		assertEquals("300", request.getmScorePayAmount());
		assertEquals(View.VISIBLE, find(root(), "pwd_pay_layout").getVisibility());
	}

	@Test
	public void balanceAndPointsCoveringTheOrderNeedNoCard() throws Exception {
		PwdPayExample.seed(true);
		// A 52.00 order, below the 50.00 balance plus 3.00 in points, so no card is needed.
		BeanRequestCache.getInstance().addBeanRequestToCache("key_pay_request", new PayRequest("sp002", "5200", false, false));
		controller = PwdPayExample.open();
		find(root(), "payment_layout").performClick();
		View choose = topDialog().getWindow().getDecorView();
		tick(choose, "balance_tip");
		tick(choose, "score_tip");
		find(choose, "confirm_layout").performClick();
		Drive.until(() -> true, 100);
		assertEquals("付款方式: 余额支付", text(root(), "payment"));
		// The amount shown is what the balance pays after the points: 5200 - 300 = 4900, shown as
		// ¥49.00.
		assertEquals("¥49.00", text(root(), "pay_amount"));
	}

	@Test
	public void closeAndBackLeaveTheSdk() throws Exception {
		PwdPayActivity panel = open(false);
		panel.onBackPressed();
		assertEquals("确定放弃付款吗? | 取消 | 放弃付款 | ", screen(topDialog().getWindow().getDecorView()));
		// Cancelling the back dialog keeps the panel open and tells the merchant nothing.
		tap(topDialog().getWindow().getDecorView(), "取消");
		assertEquals(View.VISIBLE, find(root(), "pwd_pay_layout").getVisibility());
		assertTrue(PayCallBackManager.RESULTS.isEmpty());
		// Unlike back, the close button cancels at once, with no confirm dialog.
		find(root(), "btn_close").performClick();
		assertEquals("[cancelled]", PayCallBackManager.RESULTS.toString());
		assertTrue(panel.isFinishing());
	}
}
