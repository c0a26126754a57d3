/*
 * Loads i18n.properties from assets as UTF-8 once, on the first call; if that fails, the table
 * stays empty and every key comes back unchanged. Any arguments are applied with String.format.
 */
package proj.util;

import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 界面文字, 取自 assets/i18n.properties; 找不到的键原样返回
 */
public class I18n {

	private static Properties texts = null;

	public static String get(String key, Object... args) {
		if (texts == null) {
			texts = new Properties();
			try {
				InputStreamReader reader = new InputStreamReader(Resources.getAssetManager().open("i18n.properties"), "UTF-8");
				texts.load(reader);
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String text = texts.getProperty(key, key);
		return args.length == 0 ? text : String.format(text, args);
	}
}
