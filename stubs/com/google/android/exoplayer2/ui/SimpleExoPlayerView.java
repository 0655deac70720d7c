// Stands in for ExoPlayer 2's SimpleExoPlayerView: a FrameLayout with an empty video surface (nothing
// is decoded) and a controller holding the children the layout declares, shown and hidden by taps.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.x;

public class SimpleExoPlayerView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final View surfaceView;
    private final FrameLayout controller;
    private boolean useController = true;
    private int resizeMode;
    private VisibilityListener visibilityListener;
    private x player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new View(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new FrameLayout(context);
        controller.setVisibility(GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children declared in the layout make up the controller.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            controller.addView(child);
        }
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            b();
        }
    }

    public void setControllerVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Shows the player's position on the controller's time bars and lets them seek it. */
    public void setPlayer(x player) {
        this.player = player;
        attachTimeBars(controller, player);
    }

    /** Kept for the layout of a surface that has no frames to fit. */
    public void setResizeMode(int resizeMode) {
        // Only stored; in ExoPlayer the resize mode sets how the video fits the view.
        this.resizeMode = resizeMode;
    }

    public View getVideoSurfaceView() {
        // A plain View that draws nothing, where ExoPlayer gives a SurfaceView or TextureView.
        return surfaceView;
    }

    /** hideController */
    public void b() {
        setControllerShown(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        // Toggles the controller on ACTION_UP through performClick, where ExoPlayer's view toggles
        // it on ACTION_DOWN; the controller here also never hides itself after a timeout.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!useController || player == null) {
            return handled;
        }
        setControllerShown(controller.getVisibility() != VISIBLE);
        return true;
    }

    private void setControllerShown(boolean shown) {
        int visibility = shown ? VISIBLE : GONE;
        if (controller.getVisibility() == visibility) {
            return;
        }
        controller.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }

    private static void attachTimeBars(ViewGroup group, x player) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DefaultTimeBar) {
                ((DefaultTimeBar) child).player = player;
            } else if (child instanceof ViewGroup) {
                attachTimeBars((ViewGroup) child, player);
            }
        }
    }
}
