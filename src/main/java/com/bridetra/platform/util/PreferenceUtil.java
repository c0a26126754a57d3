/*
 * Reads and writes strings in the private dk_platform preferences, returning an empty string for a
 * missing key.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台的设置; 没有的键为 ""
 */
public class PreferenceUtil {

    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        sp = context.getSharedPreferences("dk_platform", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        // Each call makes a new wrapper over the same preferences file.
        return new PreferenceUtil(context);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the caller's thread before returning.
        sp.edit().putString(key, value).commit();
    }
}
