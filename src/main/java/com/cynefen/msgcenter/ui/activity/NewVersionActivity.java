/*
 * Shows a notice screen with the notice title, and writes the time passed to start into the time
 * view when it is not empty.
 */
package com.cynefen.msgcenter.ui.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynefen.msgcenter.R;

public class NewVersionActivity extends BaseActivity {
    private TextView startView;
    private TextView centerView;
    private TextView endView;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;

    private String time;

    /**
     * time is the only extra. A null or empty value leaves the time view as the layout defines it.
     */
    public static void start(Context context, String time) {
        Intent intent = new Intent(context, NewVersionActivity.class);
        intent.putExtra("time", time);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_new_version;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            time = getIntent().getStringExtra("time");
        }
        startView = findViewById(R.id.tv_start);
        centerView = findViewById(R.id.tv_center);
        endView = findViewById(R.id.tv_end);
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        contentView = findViewById(R.id.tv_content);
        startView.setOnClickListener(v -> onBackPressed());
        endView.setVisibility(View.GONE);
        centerView.setText(getString(R.string.msg_center_notice));
        // The text views for title and content are looked up but not filled here; only the time is
        // set.
        if(!TextUtils.isEmpty(time)) {
            timeView.setText(time);
        }
    }
}
