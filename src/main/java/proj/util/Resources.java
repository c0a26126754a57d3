/*
 * Static holder for the AssetManager and the Android Resources, through which other code reads
 * assets; the setters must run before any list or open call.
 */
package proj.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 程序包中的资源(assets)
 */
public class Resources {

	private static AssetManager assetManager = null;

	private static android.content.res.Resources resourceManager = null;

	public static void setAssetManager(AssetManager am) {
		assetManager = am;
	}

	public static AssetManager getAssetManager() {
		return assetManager;
	}

	public static void setResourceManager(android.content.res.Resources res) {
		resourceManager = res;
	}

	/**
	 * Returns the entry names under an asset directory path, using AssetManager.list.
	 */
	public static String[] openPath(String path) throws IOException {
		return assetManager.list(path);
	}

	public static InputStream getNotCacheResourceAsStream(String path) throws IOException {
		return assetManager.open(path);
	}
}
