/*
 * Shows the video in a black full-screen frame with no title bar, and starts playback at once. If
 * the intent carries no path, the screen closes before any layout is built.
 */
package com.cynefen.im.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the chat video file named by the "path" extra full screen, with the platform player and
 * its controls.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before any content is added to the window, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (path == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // The view fills the width, takes its own height and sits in the centre, so the black
        // frame shows above and below the video.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // The controller adds play, pause and seek controls over the video when it is touched.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        // VideoView holds this request and starts playing once the file is prepared.
        videoView.start();
    }
}
