/*
 * Stand-in for the Baidu wallet SDK's stream copying. Each method reads its source to the end and
 * closes it (and the output stream of copy).
 */
package com.baidu.wallet.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class FileCopyUtils {

	public static int copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int count = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
			return count;
		} finally {
			in.close();
			out.close();
		}
	}

	public static byte[] copyToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		copy(in, out);
		return out.toByteArray();
	}

	public static String copyToString(Reader in) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}
}
