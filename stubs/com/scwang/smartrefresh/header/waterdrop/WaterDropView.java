package com.scwang.smartrefresh.header.waterdrop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for SmartRefreshHeader's WaterDropView: a drop of two circles joined by a neck, stretched
 * downwards by the pull and pulled back by the animator from a().
 */
public class WaterDropView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int radius;
    private float topRadius;
    private float bottomRadius;
    /** Distance between the two circles' centres. */
    private int stretch;

    public WaterDropView(Context context) {
        this(context, null);
    }

    public WaterDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) (15 * context.getResources().getDisplayMetrics().density);
        topRadius = radius;
        bottomRadius = radius;
        int padding = radius / 4;
        setPadding(padding, padding, padding, padding);
        paint.setColor(0xffc7c7c7);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
    }

    /** Sets how far (px) the drop is stretched; 0 is a round drop. */
    public void a(int stretch) {
        this.stretch = Math.max(0, stretch);
        float p = Math.min(1f, this.stretch / (3f * radius));
        topRadius = radius * (1 - p / 4);
        bottomRadius = radius * (1 - p * 3 / 4);
    }

    /** Fits the drop into a pull of offset px out of at most maxHeight px. */
    public void a(int offset, int maxHeight) {
        int room = offset - getPaddingTop() - getPaddingBottom() - 2 * radius;
        a(Math.min(room, Math.max(maxHeight, 0)));
    }

    /** An animator (not started) that pulls the drop back to round. */
    public Animator a() {
        ValueAnimator animator = ValueAnimator.ofInt(stretch, 0);
        animator.setDuration(180);
        animator.addUpdateListener(animation -> {
            a((int) animation.getAnimatedValue());
            postInvalidate();
        });
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 2 * radius + getPaddingLeft() + getPaddingRight();
        int height = 5 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float topY = getPaddingTop() + radius;
        float bottomY = topY + stretch;
        canvas.drawCircle(cx, topY, topRadius, paint);
        if (stretch > 0) {
            float midY = (topY + bottomY) / 2;
            path.reset();
            path.moveTo(cx - topRadius, topY);
            path.quadTo(cx - bottomRadius, midY, cx - bottomRadius, bottomY);
            path.lineTo(cx + bottomRadius, bottomY);
            path.quadTo(cx + bottomRadius, midY, cx + topRadius, topY);
            path.close();
            canvas.drawPath(path, paint);
            canvas.drawCircle(cx, bottomY, bottomRadius, paint);
        }
    }
}
