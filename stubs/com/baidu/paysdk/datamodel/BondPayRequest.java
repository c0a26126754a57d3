/*
 * Stand-in for the Baidu pay SDK's card-pay request.
 */
package com.baidu.paysdk.datamodel;

import com.baidu.wallet.base.datamodel.CardData;

import java.io.Serializable;

public class BondPayRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public CardData.BondCard mBondCard;

	public String getRequestId() {
		return "key_bond_pay_request";
	}
}
