/*
 * Receives loader outcomes: 0 with the data, or an error code with an ErrorResult, plus the
 * caller's tag.
 */
package com.bridetra.platform.loaders;

/**
 * 数据加载结果回调接口
 */
public interface LoadCallback {
    void onResult(int messageCode, int requestId, Object Content);
}
