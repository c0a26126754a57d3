/*
 * Stand-in for the Baidu wallet SDK's rest framework: a media type (type/subtype; parameters),
 * with the wildcard rules of includes() and the charset parameter.
 */
package com.baidu.wallet.core.restframework.http;

import java.nio.charset.Charset;
import java.util.Locale;

public class MediaType {

	public static final MediaType ALL = new MediaType("*", "*");

	private final String type;

	private final String subtype;

	private Charset charSet;

	public MediaType(String type, String subtype) {
		this.type = type.toLowerCase(Locale.ENGLISH);
		this.subtype = subtype.toLowerCase(Locale.ENGLISH);
	}

	/** "type/subtype; charset=..." as in a Content-Type header */
	public static MediaType parseMediaType(String value) {
		String[] parts = value.split(";");
		String[] ts = parts[0].trim().split("/");
		if (ts.length != 2 || ts[0].isEmpty() || ts[1].isEmpty()) {
			throw new IllegalArgumentException("Invalid media type: " + value);
		}
		MediaType mediaType = new MediaType(ts[0], ts[1]);
		for (int i = 1; i < parts.length; i++) {
			String[] kv = parts[i].trim().split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("charset")) {
				mediaType.charSet = Charset.forName(kv[1].trim().replace("\"", ""));
			}
		}
		return mediaType;
	}

	public Charset getCharSet() {
		return charSet;
	}

	/** whether this type, with its wildcards, covers the other */
	public boolean includes(MediaType other) {
		if (other == null) {
			return false;
		}
		if (type.equals("*")) {
			return true;
		}
		return type.equals(other.type) && (subtype.equals("*") || subtype.equals(other.subtype));
	}

	@Override
	public String toString() {
		return type + "/" + subtype + (charSet == null ? "" : ";charset=" + charSet.name());
	}
}
