/*
 * The constructor accepts a Context but keeps nothing, so instances hold no state.
 */
package com.bridetra.platform.helper;

import android.content.Context;

/**
 * 页面创建的辅助对象(页面没有用到它)
 */
public class ResourceHelper {

    public ResourceHelper(Context context) {
    }
}
