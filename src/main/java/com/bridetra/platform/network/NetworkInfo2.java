/*
 * Reads the active network from the system connectivity service through Platform's context, so
 * Platform.init must have run first.
 */
package com.bridetra.platform.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.Platform;

/**
 * 网络状态
 */
public class NetworkInfo2 {

    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) Platform.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** "wifi", "mobile" 或 "none" */
    public String getConnectType() {
        NetworkInfo info = active();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, reports mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = active();
        // A null info, meaning no active network, counts as unavailable.
        return info != null && info.isConnected();
    }
}
