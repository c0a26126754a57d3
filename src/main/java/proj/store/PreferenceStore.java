/*
 * Wraps the private game_store preferences for booleans, ints and strings, writing each value at
 * once with commit; getInstance needs GameApplication to have been created.
 */
package proj.store;

import android.content.Context;
import android.content.SharedPreferences;

import proj.core.GameApplication;

/**
 * 程序的 SharedPreferences
 */
public class PreferenceStore {

	private static final String NAME = "game_store";

	private SharedPreferences sp;

	private PreferenceStore(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceStore getInstance() {
		return new PreferenceStore(GameApplication.getInstance());
	}

	public boolean contain(String key) {
		return sp.contains(key);
	}

	public boolean getBoolean(String key) {
		// Missing keys read as false, 0 or an empty string; use contain to tell a stored default
		// from an absent key.
		return sp.getBoolean(key, false);
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
