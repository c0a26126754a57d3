/*
 * Stand-in for the Baidu pay SDK's bean 14 (pay with balance and points; obfuscated name kept).
 */
package com.baidu.paysdk.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

public class l extends BaseBean {

	public l(Context context) {
		super(context, 14);
	}
}
