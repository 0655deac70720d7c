package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for SmartRefreshLayout's SpinnerStyle: Translate moves the header with the pull,
 * Scale keeps it at the top and grows its bounds with the pull.
 */
public enum SpinnerStyle {
    Translate,
    Scale
}
