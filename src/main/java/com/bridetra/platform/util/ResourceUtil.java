/*
 * Looks up resource ids by name and type in the context's own package through getIdentifier.
 */
package com.bridetra.platform.util;

import android.content.Context;

/**
 * 按名字找资源
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no such resource exists, and passing 0 on to a loader such
        // as getString throws.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
