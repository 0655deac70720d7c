package com.cynefen.common.ui.news.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The app's grid layout manager for its video grids.
 */
public class GridLayoutManagerEx extends GridLayoutManager {

    public GridLayoutManagerEx(Context context, int spanCount) {
        super(context, spanCount);
    }
}
