/*
 * The constructor accepts a Context but stores nothing, so instances carry no state.
 */
package com.bridetra.platform.data;

import android.content.Context;

/**
 * 页面创建的辅助对象(页面没有用到它)
 */
public class DkDataManager {

    public DkDataManager(Context context) {
    }
}
