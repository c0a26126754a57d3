/*
 * Starts the game process. onCreate stores the singleton, loads assets/settings.properties, and
 * sets up screen scaling and the resource managers. Settings are read through getKey, getString,
 * getBoolean and getInteger. The logger is built lazily from the debug switch, and exit closes the
 * logger and then kills the process.
 */
package proj.core;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import proj.debug.FileLogger;
import proj.debug.Logger;
import proj.debug.NullLogger;
import proj.entry.Constant;
import proj.entry.ResourceVersionHelper;
import proj.util.Resources;
import proj.util.Util;

/**
 * 游戏程序: 配置(assets/settings.properties), 日志, 游戏路径
 */
public class GameApplication extends Application implements Constant {

	private static GameApplication instance = null;

	private Properties settings = new Properties();

	private Logger logger = null;

	public static GameApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, since getKey and getGamePath read this static instance.
		instance = this;
		try {
			InputStream is = getAssets().open("settings.properties");
			settings.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewProtocol.init(this);
		Resources.setAssetManager(getAssets());
		Resources.setResourceManager(getResources());
	}

	/** 配置的原值 */
	public static String getKey(String key) {
		return instance.settings.getProperty(key, "");
	}

	/** 配置的值, 作为格式串填入参数 */
	public String getString(String key, Object... args) {
		String value = settings.getProperty(key);
		// Unlike getKey, a missing key gives null here; with no arguments the raw value is
		// returned unformatted, so a literal % survives.
		if (value == null || args.length == 0) {
			return value;
		}
		return String.format(value, args);
	}

	public boolean getBoolean(String key) {
		String value = getKey(key).trim();
		// Only "true" in any case, or "1", counts as true; a missing key gives false.
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	public int getInteger(String key) {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(getKey(key).trim());
	}

	public static String getGamePath() {
		return Util.getSdCardPath() + File.separator + instance.getPackageName();
	}

	public String getUpdatePath() {
		return getGamePath() + File.separator + "updates";
	}

	public Logger getLogger() {
		if (logger == null) {
			if (getBoolean(KEY_DEBUG_SWITCH)) {
				logger = new FileLogger(getString(KEY_LOG_PATH, getGamePath()));
			} else {
				logger = new NullLogger();
			}
		}
		return logger;
	}

	/** 进程重启后直接进入游戏时(没有经过启动检查), 设置资源版本 */
	public void resetIfNeeded() {
		ResourceVersionHelper.setLogger(getLogger());
		ResourceVersionHelper.setApplication(this);
	}

	public void exit() {
		getLogger().close();
		logger = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
