package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides up over the screen when opened and back down when closed. It starts
 * closed (gone); once a close has finished, the OnDrawerCloseListener is told.
 */
public class SlidingDrawer extends FrameLayout {
    private static final long DURATION = 250;

    private boolean opened;
    private OnDrawerCloseListener closeListener;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        // Touches on the open panel stay here instead of reaching the views below it.
        setClickable(true);
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        this.closeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        animate().cancel();
        setVisibility(VISIBLE);
        // Before the first layout the height is 0; the panel then simply appears in place.
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(DURATION).start();
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        animate().cancel();
        animate().translationY(getHeight()).setDuration(DURATION).withEndAction(() -> {
            if (opened) {
                return;
            }
            setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onDrawerClosed();
            }
        }).start();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }
}
