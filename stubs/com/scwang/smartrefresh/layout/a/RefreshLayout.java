package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout as headers and footers see it.
 */
public interface RefreshLayout {
    ViewGroup getLayout();
}
