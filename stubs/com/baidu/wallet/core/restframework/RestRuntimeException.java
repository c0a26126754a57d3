/*
 * Stand-in for the Baidu wallet SDK's rest framework (the SDK cannot be had): the unchecked
 * exception its converters throw when a body cannot be read.
 */
package com.baidu.wallet.core.restframework;

public class RestRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RestRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
