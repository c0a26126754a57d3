package com.bridetra.platform;

/**
 * 游戏的回调: 平台把结果以 JSON 交给游戏
 */
public interface IDKSDKCallBack {
    void onResponse(String json);
}
