package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.RefreshLayout;
import com.scwang.smartrefresh.layout.b.RefreshState;
import com.scwang.smartrefresh.layout.e.c_2;
import com.scwang.smartrefresh.layout.internal.a_2;

/**
 * Stand-in for SmartRefreshLayout's ClassicsFooter: an arrow, a spinner and a hint text in a row.
 * SmartRefreshLayout treats a child of this type as its footer. The one-letter fields are the names
 * subclasses use.
 */
public class ClassicsFooter extends LinearLayout {
    /** Hint text. */
    protected TextView h;
    /** Arrow. */
    protected ImageView i;
    /** Spinner view, showing l. */
    protected ImageView j;
    /** Spinner drawable. */
    protected a_2 l;
    /** No more data: state changes leave the footer as it is. */
    protected boolean u;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setMinimumHeight(c_2.a(60));
        int size = c_2.a(20);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = c_2.a(10);
        i = new ImageView(context);
        i.setImageResource(android.R.drawable.arrow_down_float);
        i.setRotation(180);
        addView(i, iconParams);
        l = new a_2();
        j = new ImageView(context);
        j.setImageDrawable(l);
        j.setVisibility(GONE);
        addView(j, new LayoutParams(iconParams));
        h = new TextView(context);
        h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        h.setTextColor(0xff666666);
        h.setText("Pull up to load more");
        addView(h, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The layout's state changed. */
    public void a(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (u) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                i.setVisibility(VISIBLE);
                i.animate().rotation(180);
                h.setText("Pull up to load more");
                break;
            case ReleaseToLoad:
                i.animate().rotation(0);
                h.setText("Release to load more");
                break;
            case Loading:
                i.setVisibility(GONE);
                h.setText("Loading...");
                break;
            default:
                break;
        }
    }

    /** Loading starts: the spinner shows and turns. */
    public void b(RefreshLayout layout, int height, int extendHeight) {
        if (u) {
            return;
        }
        j.setVisibility(VISIBLE);
        l.start();
    }

    /** Loading ended; returns how long (ms) the footer stays before it hides. */
    public int a(RefreshLayout layout, boolean success) {
        if (u) {
            return 0;
        }
        l.stop();
        j.setVisibility(GONE);
        h.setText(success ? "Loaded" : "Load failed");
        return 500;
    }
}
