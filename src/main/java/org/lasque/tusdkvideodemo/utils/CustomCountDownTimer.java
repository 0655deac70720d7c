/*
 * Drives an on-screen countdown: each tick shows the whole seconds left in the given TextView with
 * a one-second grow animation. On finish it hides the view and notifies the optional listener
 * registered through setOnFinishListener.
 */
package org.lasque.tusdkvideodemo.utils;

import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

/**
 * @ClassName CustomCountDownTimer
 * @Description 自定义 CountDown Timer.
 */
public class CustomCountDownTimer extends CountDownTimer {
    public static final int TIME_COUNT = 3100;
    private TextView mCountDownTv;

    public CustomCountDownTimer(long p_MillisInFuture, long p_CountDownInterval, TextView p_CdTv) {
        super(p_MillisInFuture, p_CountDownInterval);
        this.mCountDownTv = p_CdTv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mCountDownTv.setVisibility(View.VISIBLE);
        // Integer division truncates, so 3100 ms left shows "3" and 999 ms shows "0".
        mCountDownTv.setText("" + millisUntilFinished / 1000);
        // The scale is reset to zero on every tick so the animation grows each new digit from
        // nothing over its 1000 ms duration.
        mCountDownTv.setScaleX(0);
        mCountDownTv.setScaleY(0);
        ViewCompat.animate(mCountDownTv).scaleX(1).scaleY(1).setDuration(1000);
    }

    @Override
    public void onFinish() {
        mCountDownTv.setVisibility(View.GONE);
        // The listener is optional; with none set, finishing only hides the text.
        if(mListener != null) mListener.onFinish();
    }

    private OnFinishListener mListener;

    public void setOnFinishListener(OnFinishListener listener) {
        this.mListener = listener;
    }

    public interface OnFinishListener {

        void onFinish();
    }
}
