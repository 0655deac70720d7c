package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for SmartRefreshLayout's RefreshState: the states the layout passes to its header and footer.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    ReleaseToRefresh,
    ReleaseToLoad,
    Refreshing,
    Loading,
    RefreshFinish
}
