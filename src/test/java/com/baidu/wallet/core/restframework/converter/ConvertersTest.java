/*
 * Checks the two REST body converters and MediaType parsing. Bytes come back unchanged whether or
 * not a content type is given. A JSON body is decoded into an Order with the charset named in its
 * content type, and a JSON array where an object is expected raises RestRuntimeException.
 * Media-type matching and the canRead answers follow the rules asserted at the end.
 */
package com.baidu.wallet.core.restframework.converter;

import static com.baidu.wallet.core.restframework.converter.ConverterExample.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.wallet.core.restframework.RestRuntimeException;
import com.baidu.wallet.core.restframework.http.MediaType;

import java.util.Arrays;

import org.junit.Test;

public class ConvertersTest {

	@Test
	public void readsBytesAndJsonBodies() throws Exception {
		// Every byte is 7, so the equality check covers the length and whether any byte was
		// altered, but not byte order.
		byte[] raw = new byte[10000];
		Arrays.fill(raw, (byte) 7);
		// The content type and the boolean differ between this read and the next: none with false,
		// octet-stream with true. Both reads must give the same array.
		assertArrayEquals(raw, (byte[]) new ByteArrayMessageConverter().read(byte[].class, message(raw, null, false)));
		assertArrayEquals(raw, (byte[]) new ByteArrayMessageConverter().read(byte[].class, message(raw, "application/octet-stream", true)));
		// The bytes are GBK and the header names GBK, so the Chinese values only compare equal if
		// the converter decodes with the header's charset and not UTF-8. "amount" is a JSON string
		// yet must come back as the number 12, and the unknown "other" field must not make the
		// read fail.
		String text = "{\"order_no\":\"订单\",\"amount\":\"12\",\"items\":[{\"name\":\"金币\",\"price\":600}],\"tags\":[\"a\",\"b\"],\"other\":1}";
		ConverterExample.Order order = (ConverterExample.Order) new JsonMessageConverter().read(ConverterExample.Order.class,
				message(text.getBytes("GBK"), "application/json;charset=GBK", true));
		assertEquals("订单", order.order_no);
		assertEquals(12, order.amount);
		assertEquals(600L, order.items[0].price);
		assertEquals(Arrays.asList("a", "b"), order.tags);
	}

	@Test(expected = RestRuntimeException.class)
	public void aBodyThatIsNotJsonFails() throws Exception {
		new JsonMessageConverter().read(ConverterExample.Order.class, message("[1,2]".getBytes(), "application/json", true));
	}

	@Test
	public void mediaTypeRules() {
		// The quotes around the charset value are dropped, and name() gives the canonical name, so
		// "utf-8" is read back as "UTF-8".
		MediaType json = MediaType.parseMediaType("application/json; charset=\"utf-8\"");
		assertEquals("UTF-8", json.getCharSet().name());
		assertNull(MediaType.parseMediaType("text/plain").getCharSet());
		assertTrue(MediaType.ALL.includes(json));
		assertTrue(MediaType.parseMediaType("application/*").includes(json));
		// includes works one way only: a wildcard includes a concrete type, never the reverse, and
		// a different subtype does not match.
		assertFalse(json.includes(MediaType.parseMediaType("application/xml")));
		assertFalse(json.includes(MediaType.ALL));
		// as the converters answer: bytes for byte[] of any type, JSON only when no type is given
		assertTrue(new ByteArrayMessageConverter().canRead(byte[].class, MediaType.parseMediaType("image/png")));
		assertFalse(new ByteArrayMessageConverter().canRead(String.class, MediaType.ALL));
		assertFalse(new JsonMessageConverter().canRead(Object.class, json));
		assertTrue(new JsonMessageConverter().canRead(Object.class, null));
	}
}
