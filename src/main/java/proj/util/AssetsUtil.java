/*
 * Stores one logger in a static field, shared by every caller, through setLogger.
 */
package proj.util;

import proj.debug.Logger;

/**
 * assets 工具
 */
public class AssetsUtil {

	private static Logger logger = null;

	public static void setLogger(Logger logger) {
		AssetsUtil.logger = logger;
	}
}
