/*
 * Stand-in for the Baidu pay SDK's order request (what the cashier before the panel prepared),
 * with the local calculation of what points and balance cover. Amounts are in fen; a point is
 * worth one fen.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.paysdk.storage.PayDataCache;

import java.io.Serializable;

public class PayRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class PayPrice implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		public String balanceTotalAmount;
		public String balanceAmount;
		public boolean balanceIsEnable;
		public String balanceTip;
		public boolean scoreIsEnable;
		public String scoreTotalAmount;
		public String scoreAmount;
		public String scoreTransFen;
		public String scoreTip;
		public String easyPrice;
		public String easyTip;

		@Override
		public PayPrice clone() {
			try {
				return (PayPrice) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public String mSpNO;

	private final String mTotalAmount;
	private final boolean mOnlyDebitCard;
	private final boolean mBalanceCharge;
	private String mScoreBalanceAmount;
	private String mChannelDiscountIds;
	private String mChannelDiscountAmount;
	private String mBalancePayAmount;
	private String mScorePayAmount;

	public PayRequest(String spNo, String totalAmount, boolean onlyDebitCard, boolean balanceCharge) {
		mSpNO = spNo;
		mTotalAmount = totalAmount;
		mOnlyDebitCard = onlyDebitCard;
		mBalanceCharge = balanceCharge;
	}

	public String getRequestId() {
		return "key_pay_request";
	}

	private static long fen(String value) {
		return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
	}

	/** points first, then balance; the rest is left for the card */
	public PayPrice countPayAmount(Context context, boolean scoreSelected, boolean balanceSelected) {
		PayPrice price = new PayPrice();
		long left = fen(mTotalAmount);
		long balance = fen(PayDataCache.getInstance().getCanBalance());
		long score = fen(PayDataCache.getInstance().getTotalScore());
		price.balanceTotalAmount = String.valueOf(balance);
		price.scoreTotalAmount = String.valueOf(score);
		price.balanceIsEnable = balance > 0;
		price.balanceTip = balance > 0 ? "" : "余额为 0";
		price.scoreIsEnable = score > 0;
		price.scoreTip = score > 0 ? "" : "没有积分";
		long scoreUsed = scoreSelected && price.scoreIsEnable ? Math.min(score, left) : 0;
		left -= scoreUsed;
		long balanceUsed = balanceSelected && price.balanceIsEnable ? Math.min(balance, left) : 0;
		left -= balanceUsed;
		price.scoreAmount = String.valueOf(scoreUsed);
		price.scoreTransFen = String.valueOf(scoreUsed);
		price.balanceAmount = String.valueOf(balanceUsed);
		price.easyPrice = String.valueOf(left);
		price.easyTip = left == 0 ? "余额和积分已够支付" : "";
		return price;
	}

	/** what is left for the card: as the panel stored it, else the whole order */
	public String getEasyPayAmount() {
		if (!TextUtils.isEmpty(mChannelDiscountAmount)) {
			return mChannelDiscountAmount;
		}
		return mScoreBalanceAmount != null ? mScoreBalanceAmount : mTotalAmount;
	}

	public void setmScoreBalanceAmount(String amount) {
		mScoreBalanceAmount = amount;
	}

	public void setmChannelDiscountIds(String ids) {
		mChannelDiscountIds = ids;
	}

	public void setmChannelDiscountAmount(String amount) {
		mChannelDiscountAmount = amount;
	}

	public void setmBalancePayAmount(String amount) {
		mBalancePayAmount = amount;
	}

	public String getmBalancePayAmount() {
		return mBalancePayAmount;
	}

	public void setmScorePayAmount(String amount) {
		mScorePayAmount = amount;
	}

	public String getmScorePayAmount() {
		return mScorePayAmount;
	}

	public boolean isOnlyUseDebitCard() {
		return mOnlyDebitCard;
	}

	public boolean isBalanceCharge() {
		return mBalanceCharge;
	}
}
