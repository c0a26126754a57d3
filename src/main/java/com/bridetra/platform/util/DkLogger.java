/*
 * Wraps android.util.Log with a fixed tag. getLogger builds a new instance on every call, so no
 * instance is shared.
 */
package com.bridetra.platform.util;

import android.util.Log;

/**
 * 平台的日志
 */
public class DkLogger {

    private final String tag;

    private DkLogger(String tag) {
        this.tag = tag;
    }

    public static DkLogger getLogger(String tag) {
        return new DkLogger(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
