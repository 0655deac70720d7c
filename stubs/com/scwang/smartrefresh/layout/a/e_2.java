package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.d.b_2;

/**
 * Stand-in for the load-more listener type the app casts its lambdas to under the name a.e_2
 * (SmartRefreshLayout); it is the load-more listener b_2.
 */
public interface e_2 extends b_2 {
}
