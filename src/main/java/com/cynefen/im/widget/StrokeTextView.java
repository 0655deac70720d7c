/*
 * Draws outlined text by keeping a second TextView that uses a stroke-style paint and drawing it
 * under this view's own text. The second view is never added to a layout. Instead, this view
 * copies its text, layout params, measure specs and bounds to it, then draws it onto its own
 * canvas before calling super.onDraw.
 */
package com.cynefen.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

//描边文字控件：先绘制描边文字，再绘制正文
public class StrokeTextView extends TextView {

    private TextView shadowView = null;

    public StrokeTextView(Context context) {
        super(context);
        shadowView = new TextView(context);
        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowView = new TextView(context, attrs);
        setupStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowView = new TextView(context, attrs, defStyleAttr);
        setupStroke();
    }

    /**
     * Sets a stroke width of 3px and a fixed outline color; gravity is copied only here, so later
     * setGravity calls do not reach the outline.
     */
    public void setupStroke() {
        TextPaint tp = shadowView.getPaint();
        tp.setStrokeWidth(3);
        tp.setStyle(Paint.Style.STROKE);
        shadowView.setTextColor(Color.parseColor("#c64b00"));
        shadowView.setGravity(this.getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        shadowView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence textShadowString = shadowView.getText();
        // The text is copied to the outline during measure, and a redraw is posted when it
        // changed, so the outline keeps up with setText.
        if (textShadowString == null || !textShadowString.equals(this.getText())) {
            shadowView.setText(this.getText());
            postInvalidate();
        }
        shadowView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shadowView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the normal text on top of it, so the stroke shows as a
        // border around the letters.
        shadowView.draw(canvas);
        super.onDraw(canvas);
    }
}
