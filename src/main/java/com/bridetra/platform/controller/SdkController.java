/*
 * Single entry point that starts a controller with a context and reports completion through an
 * InitCallback.
 */
package com.bridetra.platform.controller;

import android.content.Context;

import com.bridetra.platform.InitCallback;

/**
 * 平台控制器
 */
public interface SdkController {
    void init(Context context, InitCallback callback);
}
