package com.scwang.smartrefresh.layout.d;

/**
 * Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (obfuscated e_2): both listeners in one.
 */
public interface e_2 extends b_2, d_2 {
}
