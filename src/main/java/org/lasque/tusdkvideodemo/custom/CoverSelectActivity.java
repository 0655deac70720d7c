/*
 * Lets a caller pick a cover frame and get it back as an activity result. start sends the path and
 * a 0 ~ 1 position. onCreate reads them, turns the video length into milliseconds, builds the
 * screen in code and hands a non-looping player to the cover layout, with this activity as its
 * delegate. Cursor moves then seek the player preview, and saveCover grabs the frame at the last
 * cursor position and finishes.
 */
package org.lasque.tusdkvideodemo.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lasque.tusdk.api.movie.player.TuSDKMoviePlayer;
import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdkvideodemo.R;
import org.lasque.tusdkvideodemo.component.VideoBaseActivity;
import org.lasque.tusdkvideodemo.utils.VideoInfoUtils;
import org.lasque.tusdkvideodemo.views.CoverEffectLayout;
import org.lasque.tusdkvideodemo.views.CoverEffectsTimelineView;

/**
 * 封面选择: the user drags the cursor along the video's thumbnails to a frame; save writes that
 * frame as a JPEG in the cover folder and returns RESULT_OK with the file ("coverPath") and the
 * position ("selectedProgress", 0 ~ 1 of the video).
 */
public class CoverSelectActivity extends VideoBaseActivity implements CoverEffectLayout.CoverEffectLayoutDelegate
{
    public static final int REQUEST_CODE = 0x0C05;
    private static final String EXTRA_VIDEO_PATH = "videoPath";
    /**
     * Carries the starting position in the launch intent and the chosen position in the result, so
     * a caller can pass the last answer back in.
     */
    private static final String EXTRA_SELECTED_PROGRESS = "selectedProgress";
    private static final String EXTRA_COVER_PATH = "coverPath";

    private String mVideoPath;
    /**
     * Last cursor position as a fraction of the video, 0 ~ 1. saveCover reads it, so a save
     * without moving the cursor returns the starting position.
     */
    private float mProgress;
    /**
     * Video length in milliseconds as a float, e.g. 12.5 s gives 12500; progress times this is the
     * seek time.
     */
    private float mDurationMs;
    private TuSDKMoviePlayer mPlayer;
    private SurfaceView mSurfaceView;
    private CoverEffectLayout mCoverLayout;

    /** Opens the selector at progress; the answer comes to onActivityResult with REQUEST_CODE. */
    public static void start(Activity activity, String videoPath, float progress)
    {
        Intent intent = new Intent(activity, CoverSelectActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_SELECTED_PROGRESS, progress);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        mProgress = getIntent().getFloatExtra(EXTRA_SELECTED_PROGRESS, 0);
        mDurationMs = VideoInfoUtils.getVideoDuration(mVideoPath) * 1000;
        // Must come before the player lines below, which use mCoverLayout and mSurfaceView created
        // here.
        initView();

        mPlayer = TuSDKMoviePlayer.createMoviePlayer();
        mPlayer.setLooping(false);
        mCoverLayout.init(mPlayer, mVideoPath, null, this);
        // Without a path the player is never given a video or a surface.
        if (mVideoPath != null) mPlayer.initVideoPlayer(this, Uri.fromFile(new File(mVideoPath)), mSurfaceView);
    }

    private void initView()
    {
        int padding = TuSdkContext.dip2px(8);
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mSurfaceView = new SurfaceView(this);
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(mSurfaceView, surfaceParams);

        ImageView backView = new ImageView(this);
        backView.setImageResource(android.R.drawable.ic_menu_revert);
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        root.addView(backView);

        ImageView saveView = new ImageView(this);
        saveView.setImageResource(android.R.drawable.ic_menu_save);
        saveView.setPadding(padding, padding, padding, padding);
        saveView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveCover();
            }
        });
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(saveView, saveParams);

        mCoverLayout = new CoverEffectLayout(this, null);
        final CoverEffectsTimelineView timelineView = new CoverEffectsTimelineView(this, null);
        timelineView.setId(R.id.lsq_cover_effect_timelineView);
        RelativeLayout.LayoutParams timelineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, TuSdkContext.dip2px(56));
        timelineParams.setMargins(padding, padding, padding, padding * 4);
        mCoverLayout.addView(timelineView, timelineParams);
        mCoverLayout.loadView();
        // The timeline gets the length back in seconds, e.g. 12500 gives 12.5, and the same 0 ~ 1
        // fraction that mProgress holds.
        timelineView.setDuration(mDurationMs / 1000);
        timelineView.setProgress(mProgress);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(mCoverLayout, coverParams);

        // Thumbnails are loaded once the timeline has its width.
        timelineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself on its first call, so thumbnails are loaded once and
                // not on every later layout pass.
                timelineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mCoverLayout.loadCoverThumbList();
            }
        });
        setContentView(root);
    }

    /**
     * Gets the new cursor position as a 0 ~ 1 fraction, stores it for saveCover and turns it into
     * a millisecond seek, e.g. 0.4 of 12500 ms shows the frame at 5000 ms.
     */
    @Override
    public void onCursorChanged(float progress)
    {
        mProgress = progress;
        mPlayer.seekToPreview((int) (progress * mDurationMs), null);
    }

    @Override
    public void onStateChanged(TuSDKMoviePlayer.PlayerState playerState)
    {
        // 播放器就绪后显示当前封面
        if (playerState == TuSDKMoviePlayer.PlayerState.INITIALIZED) onCursorChanged(mProgress);
    }

    /** Fits the surface in the screen at the video's ratio. */
    @Override
    public void onVideSizeChanged(MediaPlayer mp, int width, int height)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smaller scale factor keeps the whole video on screen: a 1080 x 1920 screen and a
        // 1280 x 720 video give min(0.84375, 2.67) = 0.84375, so the surface becomes 1080 x 607.
        float ratio = Math.min(1f * metrics.widthPixels / width, 1f * metrics.heightPixels / height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        params.width = (int) (width * ratio);
        params.height = (int) (height * ratio);
        mSurfaceView.setLayoutParams(params);
    }

    /** Writes the chosen frame to the cover folder and returns it; without a frame nothing changes. */
    private void saveCover()
    {
        TuSDKVideoImageExtractor extractor = TuSDKVideoImageExtractor.createExtractor();
        extractor.setVideoDataSource(TuSDKMediaDataSource.create(mVideoPath));
        // Milliseconds times 1000 gives microseconds, so 0.4 of 12500 ms asks for 5000000.
        // OPTION_CLOSEST asks for the frame nearest that time rather than a nearby key frame.
        Bitmap bitmap = extractor.getFrameAtTime((long) (mProgress * mDurationMs * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
        if (bitmap == null)
        {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
            finish();
            return;
        }
        // The file is named by the current time in milliseconds, so each save makes a new file;
        // mkdirs creates the cover folder when it is missing.
        File cover = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cover/" + System.currentTimeMillis() + ".jpg");
        cover.getParentFile().mkdirs();
        try
        {
            // The inner finally closes the stream even if compress throws. An IOException from
            // opening or closing ends the screen without a result.
            FileOutputStream out = new FileOutputStream(cover);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            finish();
            return;
        }
        // Only this path returns RESULT_OK, with the stored position and the absolute file path.
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_PROGRESS, mProgress);
        data.putExtra(EXTRA_COVER_PATH, cover.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Thumbnails are cleared and the player destroyed before super.onDestroy, which removes
        // the screen from the flow list.
        mCoverLayout.getTimelineView().clearVideoThumbList();
        mPlayer.destory();
        super.onDestroy();
    }
}
