/*
 * Stand-in for the Baidu pay SDK's bean 13 (pay with a bound card; obfuscated name kept).
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class j extends BaseBean {

	/** the password was entered on the one-key panel */
	public boolean withPassword;

	public j(Context context) {
		super(context, 13);
	}

	public void a(boolean withPassword) {
		this.withPassword = withPassword;
	}
}
