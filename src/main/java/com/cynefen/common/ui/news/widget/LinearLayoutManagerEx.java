/*
 * A LinearLayoutManager under the app's own name; both constructors pass their arguments on
 * unchanged.
 */
package com.cynefen.common.ui.news.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's linear layout manager for its lists.
 */
public class LinearLayoutManagerEx extends LinearLayoutManager {

    public LinearLayoutManagerEx(Context context) {
        super(context);
    }

    /**
     * orientation is HORIZONTAL or VERTICAL; reverseLayout lays the items out from the end.
     */
    public LinearLayoutManagerEx(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
