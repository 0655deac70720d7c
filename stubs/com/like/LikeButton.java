/*
 * Draws a heart path itself, filled when liked and outlined when not, with none of the library's
 * icon drawables or burst animation; a click flips the state before it tells the listener.
 */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for LikeButton: a heart, filled when liked and outlined when not. A click toggles it and
 * tells the OnLikeListener.
 */
public class LikeButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private OnLikeListener listener;
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h);
        float x = getPaddingLeft() + (w - s) / 2;
        float y = getPaddingTop() + (h - s) / 2;
        heart.reset();
        heart.moveTo(x + s / 2, y + s * 0.9f);
        heart.cubicTo(x - s * 0.1f, y + s * 0.45f, x + s * 0.2f, y, x + s / 2, y + s * 0.28f);
        heart.cubicTo(x + s * 0.8f, y, x + s * 1.1f, y + s * 0.45f, x + s / 2, y + s * 0.9f);
        heart.close();
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(s / 12);
        paint.setColor(liked ? 0xffff3b5c : 0xff999999);
        canvas.drawPath(heart, paint);
    }
}
