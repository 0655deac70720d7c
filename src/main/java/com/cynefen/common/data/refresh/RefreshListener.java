/*
 * Called by PagedLoader just before it fetches for a refresh (onRefresh) or for a next page
 * (onLoadMore).
 */
package com.cynefen.common.data.refresh;

import com.scwang.smartrefresh.layout.a.l;

public interface RefreshListener {
    void onRefresh(l refreshLayout);

    void onLoadMore(l refreshLayout);
} // interface RefreshListener
