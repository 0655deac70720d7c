/*
 * Full-screen zoomable viewer for one image, whose path or URL comes from the "path" extra. A
 * progress bar shows while ImageLoader loads it. A failure shows a fail view that retries on tap.
 * A tap or a fling on the photo closes the screen.
 */
package com.cynefen.im.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynefen.im.R;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;

public class IMImageBrowseActivity extends FragmentActivity {
    public static final String PATH_KEY = "path";

    private String imagePath;
    private PhotoView photoView;
    private View failView;
    private ProgressBar progressBar;
    /**
     * Shared by every load attempt; both outcomes hide the progress bar, and only a failure shows
     * the retry view.
     */
    private ImageLoader.ImageLoadListener loadCallback = new ImageLoader.ImageLoadListener() {
        @Override
        public boolean onLoadFailed() {
            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public boolean onResourceReady() {
            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            return false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MessageParser.updateLocale(getBaseContext());
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag and no-title feature are set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.modeuleim_activity_imagebrowse);
        // The path is read before the views are wired, since loadImage at the end uses it.
        readIntent();
        photoView = (PhotoView) findViewById(R.id.image_photo);
        failView = findViewById(R.id.image_fail);
        progressBar = (ProgressBar) findViewById(R.id.image_progress);
        photoView.setOnPhotoTapListener(new PhotoTapListener());
        photoView.setOnSingleFlingListener(new SingleFlingListener());
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        loadImage();
    }

    private void readIntent() {
        imagePath = getIntent().getStringExtra(PATH_KEY);
    }

    private void loadImage() {
        // The progress bar is shown and the fail view hidden again, so a retry from the fail view
        // starts from the loading state.
        progressBar.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        ImageLoader.loadWithListener(this, imagePath, photoView, 0, loadCallback);
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(ImageView view, float v, float v1) {
            IMImageBrowseActivity.this.finish();
        }
    }


    private class SingleFlingListener implements OnSingleFlingListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            IMImageBrowseActivity.this.finish();
            // Returning true marks the fling as consumed as the screen closes.
            return true;
        }
    }
}
