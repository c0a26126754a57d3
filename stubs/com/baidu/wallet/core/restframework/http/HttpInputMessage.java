/*
 * Stand-in for the Baidu wallet SDK's rest framework: an HTTP body to read, with its headers.
 */
package com.baidu.wallet.core.restframework.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpInputMessage {
	InputStream getBody() throws IOException;

	HttpHeaders getHeaders();
}
