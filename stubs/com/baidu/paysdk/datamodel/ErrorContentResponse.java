/*
 * Stand-in for the Baidu pay SDK's error detail.
 */
package com.baidu.paysdk.datamodel;

public class ErrorContentResponse {
	public String use_vcode_to_pay;
}
