/*
 * Holds one process-wide listener each for login progress and session failure; each setter
 * replaces the previous listener, and passing null clears it.
 */
package com.bridetra.platform;

/**
 * 登录过程和会话失效的回调
 */
public class DKProCallbackListener {

    private static IDKSDKCallBack onLoginProcessListener;

    private static IDKSDKCallBack onSessionFailedListener;

    public static void setOnLoginProcessListener(IDKSDKCallBack listener) {
        onLoginProcessListener = listener;
    }

    public static void setmOnsessionFailedListener(IDKSDKCallBack listener) {
        onSessionFailedListener = listener;
    }
}
