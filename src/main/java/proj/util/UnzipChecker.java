/*
 * Stores a logger and an Android Handler in static fields; each setter replaces the value for all
 * callers.
 */
package proj.util;

import android.os.Handler;

import proj.debug.Logger;

/**
 * 解压检查
 */
public class UnzipChecker {

	private static Logger logger = null;

	private static Handler handler = null;

	public static void setLogger(Logger logger) {
		UnzipChecker.logger = logger;
	}

	public static void setHandler(Handler handler) {
		UnzipChecker.handler = handler;
	}
}
