/*
 * Shows the video manager layout and closes when back is tapped. A private helper reads the SD
 * card root, shows a toast and stops if the root is missing or blank, and otherwise creates the
 * video folder under it and lists its files.
 */
package com.cynefen.shortvideo.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cynefen.common.util.DeviceUtils;
import com.cynefen.shortvideo.R;

import app.recycler.ToastUtils;

import java.io.File;

public class VideoManagerActivity extends AppCompatActivity {

    private final String logTag = "VideoManagerActivity";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manager);

    }

    private void ensureVideoDirectory() {
        String sdRoot = DeviceUtils.getSdCardRoot();
        // The root is trimmed before the check, so a whitespace-only root counts as missing.
        if (sdRoot == null || "".equals(sdRoot.trim())) {
            ToastUtils.show(R.string.no_sdcard);
            return;
        }
        String videoPath = DeviceUtils.getSdCardRoot() + DeviceUtils.falaVideoPath;
        File videoDir = new File(sdRoot + DeviceUtils.falaVideoPath);
        if (!videoDir.exists()) {
            // File.mkdir creates only the last folder of the path and returns false if a parent
            // directory under the root is missing.
            videoDir.mkdir();
        }
        File[] files = videoDir.listFiles();
    }


    public void back(View view) {
        finish();
    }
}
