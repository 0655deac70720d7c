package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

/**
 * Stand-in for PhotoView's OnSingleFlingListener: a one-finger fling on the view.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
