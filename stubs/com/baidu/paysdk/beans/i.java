/*
 * Stand-in for the Baidu pay SDK's bean 258 (check the pay password; obfuscated name kept).
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class i extends BaseBean {

	public i(Context context) {
		super(context, 258);
	}
}
