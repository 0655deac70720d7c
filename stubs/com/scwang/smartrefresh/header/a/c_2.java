package com.scwang.smartrefresh.header.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for SmartRefreshHeader's MaterialProgressDrawable (obfuscated header.a.c_2): an arc on a
 * round background, trimmed and turned by the pull, with an optional arrow head; it spins while started.
 */
public class c_2 extends Drawable implements Animatable {
    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private int[] colors = {0xff000000};
    private int colorIndex;
    private int alpha = 0xff;
    private float startTrim;
    private float endTrim;
    private float rotation;
    private float arrowScale;
    private boolean showArrow;
    private ValueAnimator animator;

    public c_2(Context context, View parent) {
        this.parent = parent;
        size = (int) (40 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        background.setColor(0);
    }

    /** setColorSchemeColors. */
    public void a(int... colors) {
        if (colors.length > 0) {
            this.colors = colors;
            colorIndex = 0;
            invalidateSelf();
        }
    }

    /** setBackgroundColor. */
    public void b(int color) {
        background.setColor(color);
        invalidateSelf();
    }

    /** showArrow. */
    public void a(boolean show) {
        showArrow = show;
        invalidateSelf();
    }

    /** setStartEndTrim, as fractions of a full turn. */
    public void a(float start, float end) {
        startTrim = start;
        endTrim = end;
        invalidateSelf();
    }

    /** setArrowScale. */
    public void a(float scale) {
        arrowScale = scale;
        invalidateSelf();
    }

    /** setProgressRotation, as a fraction of a full turn. */
    public void b(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        if (background.getColor() != 0) {
            canvas.drawCircle(cx, cy, radius, background);
        }
        float stroke = radius / 8f;
        float arcRadius = radius * 0.55f;
        paint.setStrokeWidth(stroke);
        paint.setColor(colors[colorIndex % colors.length]);
        paint.setAlpha(alpha);
        RectF arc = new RectF(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        float startAngle = (startTrim + rotation) * 360 - 90;
        float sweep = (endTrim - startTrim) * 360;
        canvas.drawArc(arc, startAngle, sweep, false, paint);
        if (showArrow && arrowScale > 0) {
            double end = Math.toRadians(startAngle + sweep);
            float ax = cx + (float) (arcRadius * Math.cos(end));
            float ay = cy + (float) (arcRadius * Math.sin(end));
            float half = stroke * 1.5f * arrowScale;
            Path arrow = new Path();
            arrow.moveTo(-half, 0);
            arrow.lineTo(half, 0);
            arrow.lineTo(0, half);
            arrow.close();
            canvas.save();
            canvas.translate(ax, ay);
            canvas.rotate(startAngle + sweep + 90);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrow, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.restore();
        }
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1333);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> b((float) animation.getAnimatedValue()));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    colorIndex++;
                }
            });
        }
        showArrow = false;
        a(0f, 0.75f);
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        colorIndex = 0;
        b(0f);
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (getCallback() == null && parent != null) {
            parent.invalidate();
        }
    }
}
