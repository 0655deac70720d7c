package com.scwang.smartrefresh.layout.a;

import android.view.View;

import com.scwang.smartrefresh.layout.b.RefreshState;
import com.scwang.smartrefresh.layout.b.SpinnerStyle;

/**
 * Stand-in for SmartRefreshLayout's RefreshHeader (obfuscated i_2). SmartRefreshLayout treats a child
 * implementing it as its header and calls it back as the user pulls.
 */
public interface i_2 {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Initialised by the layout that holds it. */
    void a(k kernel, int height, int extendHeight);

    /** The user drags: percent is offset / height. */
    void a(float percent, int offset, int height, int extendHeight);

    /** The header moves without the user's finger (spring back or settle). */
    void b(float percent, int offset, int height, int extendHeight);

    /** The user let go past the threshold. */
    void a(RefreshLayout layout, int height, int extendHeight);

    /** The refresh starts. */
    void b(RefreshLayout layout, int height, int extendHeight);

    /** The refresh ended; returns how long (ms) the header stays before it hides. */
    int a(RefreshLayout layout, boolean success);

    void a(float percentX, int offsetX, int offsetMax);

    /** Whether the header wants horizontal drags. */
    boolean a();

    void a(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
