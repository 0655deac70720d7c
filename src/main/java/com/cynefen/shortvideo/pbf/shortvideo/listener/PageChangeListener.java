/*
 * Scroll listener that turns RecyclerView paging into a page-selected callback. onScrolled keeps
 * the first and last visible positions current. When scrolling settles, onScrollStateChanged
 * reports a position only if a single item fills the view and that position differs from the last
 * one reported. A subclass implements onPageSelected to react to the settled page.
 */
package com.cynefen.shortvideo.pbf.shortvideo.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 说明：视频滑动切页监听器，内部实现item选中回调，外部直接获得回调即可
 */

public abstract class PageChangeListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at -1 so that position 0 can still be reported after the first settled scroll.
     */
    int lastReportedPosition = -1;//上一次切换选中的postion
    int firstVisiblePosition;//recyclerView第一个可见条目position
    int lastVisiblePosition;//recyclerView最后一个可见条目position
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Example: swiping from page 2 to page 3, first is 2 and last is 3 mid-swipe. Once idle,
        // both are 3, so 3 is reported once, and a later idle stop on 3 is ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition == lastVisiblePosition
                && lastReportedPosition != firstVisiblePosition) {
            lastReportedPosition = firstVisiblePosition;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // lastReportedPosition is updated before this check, so a position seen with another
            // layout manager is recorded but never reported.
            if (layoutManager instanceof LinearLayoutManager) {
                int position = firstVisiblePosition;
                View view = layoutManager.findViewByPosition(position);
                onPageSelected(position, view);

            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    }


    public abstract void onPageSelected(int position, View view);
}
