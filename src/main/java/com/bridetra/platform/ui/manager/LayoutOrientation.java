/*
 * Singleton that picks a portrait or landscape layout from the orientation Platform reports. It
 * also keeps a flag, true by default, for whether rotation is allowed.
 */
package com.bridetra.platform.ui.manager;

import android.content.Context;

import com.bridetra.platform.Platform;
import com.bridetra.platform.util.ResourceUtil;

/**
 * 横竖屏: 布局的选择, 和游戏是否可以转屏
 */
public class LayoutOrientation {

    private static final LayoutOrientation instance = new LayoutOrientation();

    private boolean orientationEnabled = true;

    public static LayoutOrientation getInstance() {
        return instance;
    }

    /** 工具页在前面时为 false */
    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    public boolean isOrientationEnabled() {
        return orientationEnabled;
    }

    public boolean isLandscape() {
        return Platform.getInstance().isLandscape();
    }

    public boolean isPortrait() {
        // Anything not landscape, including an undefined orientation, counts as portrait.
        return !isLandscape();
    }

    public int getLayoutId(Context context, String portrait, String landscape) {
        // The landscape name is used only when Platform reports landscape.
        return ResourceUtil.getLayoutId(context, isLandscape() ? landscape : portrait);
    }
}
