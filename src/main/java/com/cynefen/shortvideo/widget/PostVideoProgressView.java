/*
 * Shows upload progress in a CircleProgressView with a status text below it. Tapping the text
 * while it reads the stop string posts a StopUploadEvent through EventBus, at most once per
 * second. setPro and resetProgress put back the uploading text, while setUploadState sets any text
 * and so decides whether taps act. EventBus registration follows attach and detach.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.UploadEvent;
import com.cynefen.shortvideo.event.StopUploadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostVideoProgressView extends LinearLayout {

    //two click interval
    private static final long DOUBLE_CLICK_INTERVAL = 1000L;

    private TextView stateText;

    private CircleProgressView progressView;

    private long lastClickTime = 0;

    private Context context;

    public PostVideoProgressView(Context context) {
        super(context);
        initView(context);
    }

    public PostVideoProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostVideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_video_post_progress, this);
        progressView = findViewById(R.id.progress_bar);
        stateText = findViewById(R.id.upload_state_tv);

        stateText.setOnClickListener(v -> {
            // The check compares the shown text to the resource string, so only exact text set
            // through setUploadState enables stopping; taps in other states do not touch the click
            // timestamp.
            if (this.context.getString(R.string.upload_stop_str).equals(stateText.getText().toString())) {
                if (isClickTooFast()) {
                    return;
                }
                EventBus.getDefault().post(new StopUploadEvent());
            }
        });

        // The view registers on attach and unregisters on detach. EventBus requires at
        // least one @Subscribe method, which onUploadEvent provides.
    }

    /**
     * Rejected taps do not refresh lastClickTime: taps at 0, 600 and 1100 ms give accepted,
     * rejected, accepted. It uses wall-clock time, so changing the system clock shifts the window.
     */
    public synchronized boolean isClickTooFast() {
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * The value goes straight to the circle, which draws it as a share of its own maximum, 100 by
     * default.
     */
    public void setPro(int pro) {
        stateText.setText(context.getString(R.string.uploading_str));
        progressView.setProgress(pro);
    }

    public void resetProgress() {
        progressView.setProgress(0);
        stateText.setText(context.getString(R.string.uploading_str));
    }

    public void setUploadState(String state) {
        stateText.setText(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids EventBus throwing when a view that is already registered is attached
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadEvent event) {
    }
}
