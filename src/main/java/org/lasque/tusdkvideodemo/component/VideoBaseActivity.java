package org.lasque.tusdkvideodemo.component;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.lasque.tusdkvideodemo.utils.VideoActivityUtils;

/**
 * 视频录制、裁剪、编辑页面的基类: each screen is listed in VideoActivityUtils while it lives, so
 * backToRecord can close the whole flow and open recording again.
 */
public abstract class VideoBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoActivityUtils.add(this);
    }

    @Override
    protected void onDestroy() {
        VideoActivityUtils.remove(this);
        super.onDestroy();
    }

    /**
     * 隐藏导航栏 and the status bar; a swipe from the edge shows them for a moment.
     */
    protected void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 关闭视频流程的所有页面并返回录制页面
     */
    protected void backToRecord() {
        VideoActivityUtils.backToRecord(this);
    }
}
