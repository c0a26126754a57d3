/*
 * Stand-in for the Baidu pay SDK's password request.
 */
package com.baidu.paysdk.datamodel;

import java.io.Serializable;

public class PwdRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mFrom;
	public int mRequestType;
	public String mPayPass;
	public String mUseVcodeToPay;

	public String getRequestId() {
		return "key_pwd_request";
	}
}
