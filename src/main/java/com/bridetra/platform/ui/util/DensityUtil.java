/*
 * Converts dp to pixels, adding 0.5 before the int cast to round, so 3 dp at density 1.5 gives 4.5
 * + 0.5 = 5.
 */
package com.bridetra.platform.ui.util;

import android.content.Context;

/**
 * dp 到像素
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
