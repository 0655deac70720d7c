package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for SmartRefreshLayout's ProgressDrawable (obfuscated internal.a_2): a spinner of twelve
 * spokes within its bounds, which turns while started.
 */
public class a_2 extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int angle;

    public a_2() {
        paint.setColor(0xff666666);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Width of the bounds. */
    public int a() {
        return getBounds().width();
    }

    /** Height of the bounds. */
    public int b() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float size = Math.min(r.width(), r.height());
        float cx = r.exactCenterX(), cy = r.exactCenterY();
        paint.setStrokeWidth(size / 12f);
        int alpha = paint.getAlpha();
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < 12; i++) {
            paint.setAlpha(alpha * (i + 4) / 15);
            canvas.drawLine(cx, cy - size / 4f, cx, cy - size / 2f + size / 12f, paint);
            canvas.rotate(30, cx, cy);
        }
        canvas.restore();
        paint.setAlpha(alpha);
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 12);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                angle = 30 * (int) animation.getAnimatedValue();
                invalidateSelf();
            });
        }
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
