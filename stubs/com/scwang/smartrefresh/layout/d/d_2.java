package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.l;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshListener (obfuscated d_2).
 */
public interface d_2 {
    /** A refresh started (pull down at the top, or an automatic refresh). */
    void b(l refreshLayout);
}
