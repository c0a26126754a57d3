/*
 * Process-wide singleton that keeps the application context, app id and key set by init, and owns
 * the one SdkRouter that all pages share. Call init before anything that reads the context, such
 * as isLandscape or getCurrentUser.
 */
package com.bridetra.platform;

import android.content.Context;
import android.content.res.Configuration;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.route.SdkRouter;
import com.bridetra.platform.util.PreferenceUtil;

/**
 * 平台: 应用信息和唯一的 SdkRouter
 */
public class Platform {

    private static final Platform instance = new Platform();

    private final SdkRouter router = new SdkRouter();

    private Context context;

    private String appId = "";

    private String appKey = "";

    public static Platform getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey, InitCallback callback) {
        // Keeps the application context so the singleton does not hold on to a passed Activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        // The id is stored under mAppid before the dispatcher's init runs.
        PreferenceUtil.getInstance(this.context).putString("mAppid", appId);
        router.getDispatcher().init(this.context, callback);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public SdkRouter getViewController() {
        return router;
    }

    /** 当前的会话 */
    public Platform getSession() {
        // The session is the singleton itself.
        return this;
    }

    public BDPlatformUser getCurrentUser() {
        return k.a().g(context);
    }
}
