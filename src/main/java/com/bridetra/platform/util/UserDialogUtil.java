/*
 * Gathers user and app details: game version, channel, IP address, app name and id, and user id
 * and token. It also shows account prompts. Dialogs shown through show are kept in a static list,
 * so clearDialogs can dismiss them all at once.
 */
package com.bridetra.platform.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.Platform;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户与应用的信息, 账户提示
 */
public class UserDialogUtil {

    /**
     * Static, so it holds every dialog shown until clearDialogs runs, across activities.
     */
    private static final List<Dialog> dialogs = new ArrayList<Dialog>();

    public static String getGameVersion() {
        Context context = Platform.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure gives an empty string.
            return "";
        }
    }

    public static String getChannel() {
        // Empty when no channel has been stored in the platform preferences.
        return PreferenceUtil.getInstance(Platform.getInstance().getContext()).getString("channel");
    }

    public static String getIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface
        }
        return "";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppId(Context context) {
        return Platform.getInstance().getAppId();
    }

    public static String getUserId(Context context) {
        BDPlatformUser user = k.a().g(context);
        // With no user returned, both this method and getToken give an empty string rather than
        // null.
        return user == null ? "" : user.getUid();
    }

    public static String getToken(Context context) {
        BDPlatformUser user = k.a().g(context);
        return user == null ? "" : user.getBaiduBDUSS();
    }

    /** 百度账号的登录已失效: 请重新登录 */
    public static void showBindDialog(Context context) {
        show(new AlertDialog.Builder(context).setMessage("百度账号的登录已失效, 请重新登录").setPositiveButton(android.R.string.ok, null).create());
    }

    /** 只有百度账号可以使用 */
    public static void showAccountTip() {
        ToastUtil.showToast(Platform.getInstance().getContext(), "请使用百度账号登录");
    }

    public static void clearDialogs(Activity activity) {
        // Each dialog is dismissed before the list is cleared, so none stays on screen without a
        // reference.
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    private static void show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.show();
    }
}
