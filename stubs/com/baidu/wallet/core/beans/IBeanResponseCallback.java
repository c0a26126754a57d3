/*
 * Stand-in for the Baidu wallet SDK's bean callback (the SDK cannot be had).
 */
package com.baidu.wallet.core.beans;

public interface IBeanResponseCallback {
	void handleResponse(int beanId, Object response, String errMsg);

	void handleFailure(int beanId, int errCode, String errMsg);

	/** a failure that carries the server's error detail */
	void handleFailureWithContent(int beanId, int errCode, String errMsg, Object content);
}
