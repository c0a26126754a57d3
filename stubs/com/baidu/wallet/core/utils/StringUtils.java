/*
 * Stand-in for the Baidu wallet SDK's string helpers.
 */
package com.baidu.wallet.core.utils;

import java.math.BigDecimal;

public class StringUtils {

	/** "1234" fen → "12.34" yuan; empty → "0.00" */
	public static String fen2Yuan(String fen) {
		if (fen == null || fen.trim().length() == 0) {
			return "0.00";
		}
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
