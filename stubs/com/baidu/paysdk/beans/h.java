/*
 * Stand-in for the Baidu pay SDK's bean 16 (calculate the payment; obfuscated name kept). a(...)
 * records the choice and answers the local check of the balance: (usable, tip).
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.CardData;
import com.baidu.wallet.core.beans.BaseBean;

public class h extends BaseBean {

	public h(Context context) {
		super(context, 16);
	}

	public PayDataCache.a a(CardData.BondCard card, boolean balanceSelected, boolean scoreSelected) {
		PayDataCache.a check = new PayDataCache.a();
		String balance = PayDataCache.getInstance().getCanBalance();
		boolean usable = balance != null && balance.length() > 0 && Long.parseLong(balance) > 0;
		check.a = usable;
		check.b = usable ? "" : "余额不足";
		return check;
	}
}
