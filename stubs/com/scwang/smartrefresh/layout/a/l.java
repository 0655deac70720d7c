package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout API type (obfuscated l): the type the refresh and
 * load-more listeners receive. SmartRefreshLayout implements it.
 */
public interface l {
}
