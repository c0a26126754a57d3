/*
 * Stand-in for the Baidu wallet SDK's rest framework: what a request tells of its content type.
 */
package com.baidu.wallet.core.restframework.http;

public interface HttpRequest {
	MediaType getContentType();
}
