package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshKernel (obfuscated k), handed to a header when it is
 * initialised. Nothing in the app calls into it.
 */
public interface k {
}
