/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package proj.util;

import java.security.MessageDigest;

/**
 * 摘要
 */
public class EncryptUtil {

	/** 小写十六进制的 MD5 */
	public static String MD5Purity(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask gives 0..255, so each byte yields exactly two digits; for example, 10
				// gives "0a".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
