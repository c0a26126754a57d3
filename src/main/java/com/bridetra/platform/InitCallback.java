/*
 * Platform.init hands this to the router's dispatcher, which reports an int result code through
 * it.
 */
package com.bridetra.platform;

/**
 * 平台初始化完成的回调
 */
public interface InitCallback {
    void onInitFinished(int code);
}
