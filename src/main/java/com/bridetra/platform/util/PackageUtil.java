/*
 * Manages a helper app package. It checks whether an installed or downloaded copy is recent
 * enough, downloads the APK on a background thread while sending percentage progress to a Handler,
 * and then launches the system installer. Both version checks share newEnough, which compares
 * versionCode with a numeric version string. The latest download thread is kept in a static field
 * that getInstallThread exposes.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * 助手应用: 是否安装, 下载, 安装
 */
public class PackageUtil {

    /**
     * Starts as an unstarted thread, so getInstallThread never returns null before the first
     * download.
     */
    private static Thread installThread = new Thread();

    public static String getDownloadPath() {
        return new File(Platform.getInstance().getContext().getExternalFilesDir(null), "dk_helper.apk").getPath();
    }

    /** 版本为数字时, 已装的版本号不低于它 */
    private static boolean newEnough(PackageInfo info, String version) {
        try {
            // For version "12", versionCode 15 passes and 9 fails; null info always fails.
            return info != null && info.versionCode >= Integer.parseInt(version);
        } catch (NumberFormatException e) {
            // A non-numeric or null version string makes parseInt throw, and then any package that
            // is present counts as new enough.
            return info != null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName, String version) {
        try {
            // getPackageInfo throws when the package is not installed, which lands in the catch
            // and returns false.
            return newEnough(context.getPackageManager().getPackageInfo(packageName, 0), version);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isApkDownloaded(String path, Context context, String version) {
        // The isFile check runs first, so a missing file is never parsed; an archive that cannot
        // be read gives null info and so false.
        return new File(path).isFile() && newEnough(context.getPackageManager().getPackageArchiveInfo(path, 0), version);
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 下载到 path, 进度以 what=1, "present" 发给 handler */
    public static void downloadApk(final Context context, final String url, final Handler handler, final String path) {
        installThread = new Thread() {
            public void run() {
                try {
                    URLConnection conn = new URL(url).openConnection();
                    long total = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream os = new FileOutputStream(path);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = is.read(buf)) != -1;) {
                        os.write(buf, 0, n);
                        done += n;
                        Message msg = handler.obtainMessage(1);
                        Bundle b = new Bundle();
                        // getContentLength is -1 when the length is unknown, which gives 0 here.
                        // done is a long, so done * 100 cannot overflow, and 50000 of 200000 bytes
                        // gives 25.
                        b.putInt("present", total > 0 ? (int) (done * 100 / total) : 0);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                    os.close();
                    is.close();
                    installApk(context, path);
                } catch (Exception e) {
                    DkLogger.getLogger("PackageUtil").e("download " + url + ": " + e);
                }
            }
        };
        installThread.start();
    }

    public static Thread getInstallThread() {
        return installThread;
    }

    /** 用浏览器下载 */
    public static void download(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
