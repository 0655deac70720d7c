// Stands in for ExoPlayer 2's DefaultTimeBar: a plain FrameLayout that tracks a drag (the private
// `scrubbing` field, which the app reads by reflection) and seeks its player to where it ends.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.x;

public class DefaultTimeBar extends FrameLayout {
    private boolean scrubbing;
    /** Set by the SimpleExoPlayerView whose controller holds this bar. */
    x player;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                return scrubbing;
            case MotionEvent.ACTION_UP:
                if (scrubbing && player != null && player.l() > 0 && getWidth() > 0) {
                    float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                    player.a((long) (fraction * player.l()));
                }
                scrubbing = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrubbing = false;
                return true;
            default:
                return false;
        }
    }
}
