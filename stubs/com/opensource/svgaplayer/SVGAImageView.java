package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Stand-in for SVGAPlayer's SVGAImageView: plays the timeline of its SVGADrawable once, from a given
 * point, stepping the drawable's frame and telling the SVGACallback of each step, a stop and the end.
 */
public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** isAnimating. */
    public boolean a() {
        return animator != null && animator.isRunning();
    }

    /** stopAnimation(clear): clear also goes back to the first frame. */
    public void a(boolean clear) {
        if (animator != null) {
            animator.cancel();
        }
        SVGADrawable drawable = svgaDrawable();
        if (clear && drawable != null) {
            drawable.currentFrame = 0;
            invalidate();
        }
        if (callback != null) {
            callback.a();
        }
    }

    /** stopAnimation. */
    public void c() {
        a(true);
    }

    /** Moves to percentage (0 to 1) of the timeline and, if play, plays on from there. */
    public void stepToPercentage(double percentage, boolean play) {
        final SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        final int frames = SVGAVideoEntity.FRAMES;
        int start = (int) Math.max(0, Math.min(frames - 1, percentage * frames));
        step(drawable, start);
        if (!play) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Plays from the start frame to the last frame once and never calls onRepeat, unlike
        // SVGAPlayer, which loops by default. The length comes from SVGAVideoEntity's fixed FRAMES
        // and FPS rather than from the file. For example, a start of 10 gives (40 - 1 - 10) * 1000
        // / 20 = 1450 ms.
        animator = ValueAnimator.ofInt(start, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((frames - 1 - start) * 1000L / SVGAVideoEntity.FPS);
        animator.addUpdateListener(animation -> {
            int frame = (int) animation.getAnimatedValue();
            if (frame != drawable.currentFrame) {
                step(drawable, frame);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && callback != null) {
                    callback.b();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    private void step(SVGADrawable drawable, int frame) {
        drawable.currentFrame = frame;
        invalidate();
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) SVGAVideoEntity.FRAMES);
        }
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }
}
