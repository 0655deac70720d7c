/*
 * A text view the user drags sideways: each move shifts it by the change in the finger's raw x,
 * clamped to the screen width, keeps its top and bottom, and reports the new finger x to an
 * optional listener.
 */
package com.cynefen.shortvideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class FloatView extends AppCompatTextView{
    private OnFloatMoveListener moveListener;
    private int lastX;
    private int screenWidth;
    private DisplayMetrics displayMetrics;

    public interface OnFloatMoveListener {
        void onMove(int lastX);
    }

    public FloatView(Context context) {
        super(context);
        initView();
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView(){
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Until the first ACTION_DOWN or setLastX, the reference x is the right screen edge.
        lastX = screenWidth;

        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: lastX 500 and raw x 530 give dx 30, moving left 100 to 130. With
                    // width 200 and screenWidth 1080, a right of 1100 is pinned to 1080 and left
                    // to 880.
                    int dx = (int) event.getRawX() - lastX;
                    int l = v.getLeft() + dx;
                    int b = v.getBottom();
                    int r = v.getRight() + dx;
                    int t = v.getTop();
                    if (l < 0) {
                        l = 0;
                        r = l + v.getWidth();
                    }

                    if (r > screenWidth){
                        r = screenWidth;
                        l = r - v.getWidth();
                    }
                    v.layout(l,t,r,b);
                    lastX = (int) event.getRawX();
                    v.postInvalidate();
                    if (moveListener!=null){
                        moveListener.onMove(lastX);
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every action consumes the touch, so the view's own onTouchEvent,
            // and with it any click handling, never runs.
            return true;
        });
    }

    /**
     * Holds one listener, replaced on each call; null stops the reports.
     */
    public void setOnImageHelp(OnFloatMoveListener listener){
        moveListener = listener;
    }

    public void setLastX(int sLastX){
        this.lastX = sLastX;
    }


}
