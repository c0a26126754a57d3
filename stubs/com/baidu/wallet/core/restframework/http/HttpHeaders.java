/*
 * Stand-in for the Baidu wallet SDK's rest framework: the headers of a message, made from its
 * Content-Type header (null when absent) and its Content-Length (-1 when unknown).
 */
package com.baidu.wallet.core.restframework.http;

public class HttpHeaders implements HttpRequest {

	private final MediaType contentType;

	private final long contentLength;

	public HttpHeaders(String contentType, long contentLength) {
		this.contentType = contentType == null ? null : MediaType.parseMediaType(contentType);
		this.contentLength = contentLength;
	}

	public MediaType getContentType() {
		return contentType;
	}

	public long getContentLength() {
		return contentLength;
	}
}
