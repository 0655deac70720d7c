/*
 * Shows a black full-screen page with three image buttons on a FrameLayout: close at the top-left,
 * a dimmed record button at the bottom centre and the album button at the bottom-left. Only close
 * and album react to clicks. The window is made full screen in onCreate, and the navigation bar is
 * hidden again on each resume.
 */
package org.lasque.tusdkvideodemo.custom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdkvideodemo.album.MovieAlbumActivity;
import org.lasque.tusdkvideodemo.component.VideoBaseActivity;
import org.lasque.tusdkvideodemo.utils.AlbumUtils;

/**
 * 全屏录制页面: the camera preview fills the screen, with close, record and album buttons. This
 * build has no camera engine, so the preview gets no frames and the record button stays disabled;
 * the album button picks a video instead, which goes on to cutting and editing.
 */
public class MovieRecordFullScreenActivity extends VideoBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int padding = TuSdkContext.dip2px(16);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ImageView closeView = button(android.R.drawable.ic_menu_close_clear_cancel, padding);
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        root.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        ImageView recordView = button(android.R.drawable.ic_menu_camera, padding);
        // Disabled and drawn at 40% opacity, so it is visible but ignores taps.
        recordView.setEnabled(false);
        recordView.setAlpha(0.4f);
        root.addView(recordView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        ImageView albumView = button(android.R.drawable.ic_menu_gallery, padding);
        albumView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The next screen is passed by class name as a string, along with
                // MovieAlbumActivity.FROM_DEFAULT.
                AlbumUtils.openVideoAlbum(MovieAlbumActivity.FROM_DEFAULT, MoviePreviewAndCutFullScreenActivity.class.getName());
            }
        });
        root.addView(albumView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        setContentView(root);
    }

    /**
     * Makes an icon button with the same padding on all sides; the caller adds the click listener
     * and the position.
     */
    private ImageView button(int resId, int padding)
    {
        ImageView button = new ImageView(this);
        button.setImageResource(resId);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not just once, since the system can show the bars again while the
        // page is in the background, e.g. after the album screen.
        hideNavigationBar();
    }
}
