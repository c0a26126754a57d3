/*
 * Builds device identifiers from the telephony device id and the Android ID, using the context
 * held by Platform; getUdid joins the two with an underscore.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridetra.platform.Platform;

/**
 * 设备标识
 */
public class DeviceUtil {

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) Platform.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(Platform.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUdid() {
        return getImei() + "_" + getAndroidId();
    }
}
