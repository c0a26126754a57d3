/*
 * Shared fixture for the password-pay panel tests: seed fills the caches, open builds the
 * activity, and the other helpers read, type into and tap views found by resource name. Amounts
 * are kept in fen, so 12800 shows as ¥128.00 and a balance of 5000 as ¥50.00. run walks through
 * two sessions and seeds again before each one.
 */
package com.baidu.paysdk.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.paysdk.PayCallBackManager;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.datamodel.PayRequest;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.base.widget.SixNumberPwdView;
import com.baidu.wallet.core.beans.BaseBean;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import proj.Drive;

/**
 * The password-pay panel as the cashier before it would open it: the caches hold a pay
 * request and the cashier's reply (balance, points, two cards); prints what the panel shows at
 * each step.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdPayExample {

	/** the cashier's part: the order (128.00 yuan) and the account (50.00 yuan, 300 points, two cards) */
	public static void seed(boolean payByCard) {
		CardData.BondCard debit = new CardData.BondCard();
		debit.bank_name = "工商银行";
		debit.account_no = "6222001234";
		CardData.BondCard credit = new CardData.BondCard();
		credit.bank_name = "招商银行";
		// card_type 1 marks the credit card; the debit card keeps the default and is listed first.
		credit.card_type = 1;
		credit.account_no = "4392005678";
		DirectPayContentResponse cashier = new DirectPayContentResponse();
		cashier.can_balance = "5000";
		cashier.total_score = "300";
		// true makes the first card the starting payment method; false starts with the balance, as
		// the tests' payment labels show.
		cashier.card_one_key_pay = payByCard;
		cashier.bond_cards = new CardData.BondCard[] { debit, credit };
		cashier.storeResponse(RuntimeEnvironment.getApplication());
		// The panel reads the order from this cache key, and tests put a new PayRequest there
		// after seed to change the order.
		BeanRequestCache.getInstance().addBeanRequestToCache("key_pay_request", new PayRequest("sp001", "12800", false, false));
		// Reset here, so any scripted answer must be set after seed and before open, as the second
		// session in run does.
		BaseBean.reset();
		PayCallBackManager.RESULTS.clear();
	}

	public static ActivityController<PwdPayActivity> open() throws Exception {
		// setup takes the activity through create, start and resume before any view is read.
		ActivityController<PwdPayActivity> controller = Robolectric.buildActivity(PwdPayActivity.class).setup();
		Drive.until(() -> true, 100);
		return controller;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, String name) {
		// The id is looked up by name at run time; the unchecked cast fails only where the caller
		// expects the wrong view type.
		return (T) root.findViewById(ResUtils.id(root.getContext(), name));
	}

	public static String text(View root, String name) {
		return ((TextView) find(root, name)).getText().toString();
	}

	public static void typePassword(PwdPayActivity panel, String digits) {
		// Digits go into the first child EditText of the six-box view; fewer than six leave pay
		// disabled, as the tests check.
		SixNumberPwdView pwd = find(panel.getWindow().getDecorView(), "pwd_input_box");
		((EditText) pwd.getChildAt(0)).setText(digits);
	}

	/** the texts of the panel, or of the dialog on top */
	public static String screen(View view) {
		// Hidden views are skipped along with their whole subtree, and EditText contents are left
		// out so typed digits never appear; each text ends in " | ", giving strings like "支付未完成 |
		// 确定 | ".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(view.isEnabled() ? "" : "(disabled)").append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	public static Dialog topDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog for one still showing; null means none is open.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** tap the view that shows this text */
	public static boolean tap(View view, String text) {
		// Checks only this view's own visibility, not its parents'; if performClick returns false,
		// the search goes on among later siblings.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(String step, View view) {
		System.out.println("[" + step + "] " + screen(view));
	}

	@Test
	public void run() throws Exception {
		seed(false);
		ActivityController<PwdPayActivity> controller = open();
		PwdPayActivity panel = controller.get();
		View root = panel.getWindow().getDecorView();
		print("opened", root);
		typePassword(panel, "123456");
		print("six digits typed", root);
		find(root, "pay_layout").performClick();
		// The condition holds only once the top dialog's text contains 支付未完成, so the next lines
		// read that dialog.
		Drive.until(() -> topDialog() != null && screen(topDialog().getWindow().getDecorView()).contains("支付未完成"), 5000);
		print("pay: the stand-in answers unpaid", topDialog().getWindow().getDecorView());
		tap(topDialog().getWindow().getDecorView(), "确定");
		System.out.println("[merchant told] " + PayCallBackManager.RESULTS + ", panel finishing: " + panel.isFinishing());

		seed(false);
		// Scripted after seed, which resets BaseBean; the message is what the panel shows as its
		// error line.
		BaseBean.answer(14, 100015, "支付密码错误, 还可以再试 2 次", null);
		controller = open();
		panel = controller.get();
		root = panel.getWindow().getDecorView();
		typePassword(panel, "654321");
		find(root, "pay_layout").performClick();
		Drive.until(() -> true, 500);
		print("wrong password", root);
		find(root, "forget_pwd").performClick();
		System.out.println("[forget password] resets asked: " + PasswordController.getPassWordInstance().resets + ", the stand-in fails");
		find(root, "payment_layout").performClick();
		Drive.until(() -> true, 100);
		View choose = topDialog().getWindow().getDecorView();
		print("choose the payment", choose);
		find(choose, "score_tip").performClick();
		Drive.until(() -> true, 100);
		print("points ticked", choose);
		((ViewGroup) find(choose, "bankcard_layout")).getChildAt(1).findViewById(ResUtils.id(panel, "bankcard_layout")).performClick();
		Drive.until(() -> true, 100);
		print("credit card chosen", choose);
		find(choose, "confirm_layout").performClick();
		Drive.until(() -> true, 100);
		print("confirmed", root);
		panel.onBackPressed();
		Drive.until(() -> true, 100);
		View abandon = topDialog().getWindow().getDecorView();
		print("back", abandon);
		tap(abandon, "放弃付款");
		System.out.println("[merchant told] " + PayCallBackManager.RESULTS + ", panel finishing: " + panel.isFinishing());
	}
}
