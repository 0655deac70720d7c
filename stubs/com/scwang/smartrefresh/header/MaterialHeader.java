package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.header.a.c_2;
import com.scwang.smartrefresh.layout.a.RefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.b.RefreshState;
import com.scwang.smartrefresh.layout.b.SpinnerStyle;

/**
 * Stand-in for SmartRefreshHeader's MaterialHeader: a round progress arc that grows with the pull
 * and spins while refreshing.
 */
public class MaterialHeader extends View implements i_2 {
    private final c_2 progress;
    private boolean refreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = new c_2(context, this);
        progress.b(0xffffffff);
        progress.setCallback(this);
        setMinimumHeight((int) (64 * context.getResources().getDisplayMetrics().density));
    }

    /** setColorSchemeColors. */
    public void a(int... colors) {
        progress.a(colors);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progress || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = progress.getIntrinsicWidth();
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        progress.setBounds(left, top, left + size, top + size);
        progress.draw(canvas);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        progress.a(colors);
    }

    @Override
    public void a(k kernel, int height, int extendHeight) {
    }

    @Override
    public void a(float percent, int offset, int height, int extendHeight) {
        if (refreshing) {
            return;
        }
        float p = Math.min(1f, percent);
        progress.a(true);
        progress.a(0f, 0.8f * p);
        progress.a(p);
        progress.b(0.5f * percent);
    }

    @Override
    public void b(float percent, int offset, int height, int extendHeight) {
        a(percent, offset, height, extendHeight);
    }

    @Override
    public void a(RefreshLayout layout, int height, int extendHeight) {
    }

    @Override
    public void b(RefreshLayout layout, int height, int extendHeight) {
        refreshing = true;
        progress.start();
    }

    @Override
    public int a(RefreshLayout layout, boolean success) {
        progress.stop();
        return 0;
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (newState == RefreshState.None) {
            refreshing = false;
            progress.a(0f, 0f);
        }
    }
}
