/*
 * Stand-in for the Baidu pay SDK's cashier reply: the account's balance and points, the bound
 * cards, and whether to pay by card.
 */
package com.baidu.paysdk.datamodel;

import android.content.Context;

import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.wallet.base.datamodel.CardData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DirectPayContentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public String can_balance;
	public String total_score;
	public boolean card_one_key_pay;
	public CardData.BondCard[] bond_cards = new CardData.BondCard[0];

	public void storeResponse(Context context) {
		PayDataCache.getInstance().setPayResponse(this);
	}

	public boolean checkResponseValidity() {
		return can_balance != null && bond_cards != null;
	}

	public CardData.BondCard[] getBondCards() {
		return bond_cards;
	}

	public CardData.BondCard[] getBondDebitCards() {
		List<CardData.BondCard> debit = new ArrayList<CardData.BondCard>();
		for (CardData.BondCard card : bond_cards) {
			if (card.card_type != 1) {
				debit.add(card);
			}
		}
		return debit.toArray(new CardData.BondCard[0]);
	}
}
