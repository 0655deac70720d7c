package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.l;

/**
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener (obfuscated b_2).
 */
public interface b_2 {
    /** The user asked for more (pull up at the bottom). */
    void a(l refreshLayout);
}
