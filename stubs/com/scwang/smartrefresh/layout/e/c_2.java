package com.scwang.smartrefresh.layout.e;

import android.content.res.Resources;

/**
 * Stand-in for SmartRefreshLayout's DensityUtil (obfuscated c_2): dp to pixels.
 */
public class c_2 {
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public int b(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
