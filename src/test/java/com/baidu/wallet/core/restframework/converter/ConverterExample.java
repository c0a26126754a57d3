/*
 * Feeds the byte-array and JSON converters canned HTTP messages and prints the results, so their
 * output can be seen without a server. message builds each input; run covers bytes with and
 * without a length, JSON in GBK and with no charset, a body that is not JSON, and canRead over
 * three media types and none.
 */
package com.baidu.wallet.core.restframework.converter;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.HttpHeaders;
import com.baidu.wallet.core.restframework.http.HttpInputMessage;
import com.baidu.wallet.core.restframework.http.MediaType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The converters as a caller of the wallet SDK uses them: each read, and canRead for a
 * few media types. Prints what each returns.
 */
public class ConverterExample {

	/** a small class for the JSON body */
	public static class Order {
		/**
		 * The field names match the keys of the JSON text in run exactly.
		 */
		public String order_no;
		public int amount;
		public Item[] items;
		public List<String> tags;
	}

	public static class Item {
		public String name;
		public long price;
	}

	/** a body as it comes off the wire */
	public static HttpInputMessage message(final byte[] body, String contentType, boolean withLength) {
		// withLength false passes -1 in place of the body length.
		final HttpHeaders headers = new HttpHeaders(contentType, withLength ? body.length : -1);
		return new HttpInputMessage() {
			public InputStream getBody() {
				// Each call returns a new stream over the same array, so every read starts from
				// the first byte.
				return new ByteArrayInputStream(body);
			}

			public HttpHeaders getHeaders() {
				return headers;
			}
		};
	}

	@Test
	public void run() throws Exception {
		ByteArrayMessageConverter bytes = new ByteArrayMessageConverter();
		JsonMessageConverter json = new JsonMessageConverter();
		byte[] raw = { 1, 2, 3, 4, 5 };
		System.out.println("bytes, with length: " + Arrays.toString((byte[]) bytes.read(byte[].class, message(raw, "application/octet-stream", true))));
		System.out.println("bytes, no length:   " + Arrays.toString((byte[]) bytes.read(byte[].class, message(raw, null, false))));
		String text = "{\"order_no\":\"订单-42\",\"amount\":1250,\"items\":[{\"name\":\"金币\",\"price\":600}],\"tags\":[\"vip\"]}";
		// GBK bytes with a matching charset parameter; the next read sends UTF-8 bytes with no
		// charset at all.
		Order gbk = (Order) json.read(Order.class, message(text.getBytes("GBK"), "application/json; charset=GBK", true));
		System.out.println("json, charset GBK:  " + gbk.order_no + " " + gbk.amount + " " + gbk.items[0].name + "=" + gbk.items[0].price + " " + gbk.tags);
		Order utf8 = (Order) json.read(Order.class, message(text.getBytes("UTF-8"), "application/json", true));
		System.out.println("json, no charset:   " + utf8.order_no + " " + utf8.amount);
		try {
			// This HTML body is expected to end in RestRuntimeException, whose message is printed;
			// any other exception ends the run.
			json.read(Order.class, message("<html>busy</html>".getBytes("UTF-8"), "text/html", true));
		} catch (RestRuntimeException e) {
			System.out.println("not JSON:           " + e.getMessage());
		}
		for (String type : new String[] { "application/octet-stream", "image/png", "*/*" }) {
			MediaType mediaType = MediaType.parseMediaType(type);
			System.out.println("canRead " + type + ": bytes=" + bytes.canRead(byte[].class, mediaType) + " String=" + bytes.canRead(String.class, mediaType)
					+ " json=" + json.canRead(Order.class, mediaType));
		}
		// null is passed to show how canRead answers when no Content-Type is known.
		System.out.println("canRead no type: json=" + json.canRead(Order.class, null));
	}
}
