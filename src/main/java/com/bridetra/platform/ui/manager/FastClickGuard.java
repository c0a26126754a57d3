/*
 * Process-wide guard: lastClick is updated on every call, so taps 400 ms apart keep returning true
 * after the first.
 */
package com.bridetra.platform.ui.manager;

import android.os.SystemClock;

/**
 * 连续点击的保护
 */
public class FastClickGuard {

    private static final long INTERVAL = 500;

    private static long lastClick = 0;

    /** 距上次点击不到 500 毫秒 */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < INTERVAL;
        lastClick = now;
        return fast;
    }
}
