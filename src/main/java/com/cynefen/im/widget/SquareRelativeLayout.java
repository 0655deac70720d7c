/*
 * Makes a RelativeLayout square by passing the width measure spec as the height spec too, so the
 * height follows the width constraint.
 */
package com.cynefen.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//以宽度作为高度，保持正方形
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // For example, a parent that offers exactly 300px of width gets a layout 300px tall,
        // whatever height was asked for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
