/*
 * Plays the video in a looping player and lets the user pick a cut range with two SeekBars that
 * count milliseconds. onCreate reads the path, gets the length in whole milliseconds and builds
 * the views, and only then starts the player, which draws into the surface made in initView. Both
 * bars share one listener that keeps the range at least one second long and seeks the preview to
 * the moved bar. openNext sends the range in seconds together with RATIO_ADAPTION, so
 * setIntentClass and RATIO_ADAPTION must be set before next is pressed.
 */
package org.lasque.tusdkvideodemo.suite;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.lasque.tusdk.api.movie.player.TuSDKMoviePlayer;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdkvideodemo.R;
import org.lasque.tusdkvideodemo.component.MovieEditorActivity;
import org.lasque.tusdkvideodemo.component.VideoBaseActivity;
import org.lasque.tusdkvideodemo.utils.DateUtils;
import org.lasque.tusdkvideodemo.utils.VideoInfoUtils;

/**
 * 视频预览与裁剪: shows the video (path in MovieEditorActivity.EXTRA_VIDEO_PATH) and lets the user
 * choose the part to keep with a start and an end bar; next opens the screen set by setIntentClass
 * with the video and the chosen range.
 */
public class MoviePreviewAndCutActivity extends VideoBaseActivity implements TuSDKMoviePlayer.TuSDKMoviePlayerDelegate
{
    /** Shortest part that can be kept (ms). */
    private static final int MIN_CUT_DURATION_MS = 1000;

    /** 比例自适应: the edited video keeps its ratio (true) or is cropped to a square. */
    protected boolean RATIO_ADAPTION = false;
    protected SurfaceView mSurfaceView;
    protected String mVideoPath;

    private TuSDKMoviePlayer mPlayer;
    private Class<?> mIntentClass;
    /**
     * Video length in milliseconds, truncated to an int. It is the max of both bars, so one bar
     * step is one millisecond.
     */
    private int mDurationMs;
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private TextView mTimeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mVideoPath = getIntent().getStringExtra(MovieEditorActivity.EXTRA_VIDEO_PATH);
        // The length must be known before initView, which uses it as both bars' max and as the end
        // bar's starting position.
        mDurationMs = (int) (VideoInfoUtils.getVideoDuration(mVideoPath) * 1000);
        initView();
        // initPlayer comes after initView because it hands mSurfaceView to the player.
        initPlayer();
    }

    /** 选择裁剪范围后进入的页面 */
    public void setIntentClass(Class<?> intentClass)
    {
        mIntentClass = intentClass;
    }

    /**
     * Builds the screen: the preview box (movie_layout) in the middle, the title bar
     * (lsq_title_item) with back and next on top, and the range bar (rl_range_bar) with the chosen
     * times (time_layout) at the bottom.
     */
    protected void initView()
    {
        int padding = TuSdkContext.dip2px(8);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        FrameLayout movieLayout = new FrameLayout(this);
        movieLayout.setId(R.id.movie_layout);
        RelativeLayout surfaceLayout = new RelativeLayout(this);
        mSurfaceView = new SurfaceView(this);
        surfaceLayout.addView(mSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        movieLayout.addView(surfaceLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The preview box is 360 dp tall and centred between the title bar at the top and the
        // range bar at the bottom.
        root.addView(movieLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TuSdkContext.dip2px(360), Gravity.CENTER));

        RelativeLayout titleLayout = new RelativeLayout(this);
        titleLayout.setId(R.id.lsq_title_item);
        titleLayout.setBackgroundColor(Color.BLACK);
        titleLayout.setPadding(padding, padding, padding, padding);
        ImageView backView = new ImageView(this);
        backView.setImageResource(android.R.drawable.ic_menu_revert);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back goes through onBackPressed, the same path as the system back key.
                onBackPressed();
            }
        });
        titleLayout.addView(backView);
        ImageView nextView = new ImageView(this);
        nextView.setImageResource(android.R.drawable.ic_media_next);
        nextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openNext();
            }
        });
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(nextView, nextParams);
        root.addView(titleLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout rangeBar = new LinearLayout(this);
        rangeBar.setId(R.id.rl_range_bar);
        rangeBar.setOrientation(LinearLayout.VERTICAL);
        rangeBar.setPadding(padding, padding, padding, padding);
        LinearLayout timeLayout = new LinearLayout(this);
        timeLayout.setId(R.id.time_layout);
        timeLayout.setBackgroundColor(Color.BLACK);
        timeLayout.setGravity(Gravity.CENTER);
        mTimeTv = new TextView(this);
        mTimeTv.setTextColor(Color.WHITE);
        timeLayout.addView(mTimeTv);
        rangeBar.addView(timeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The range starts as the whole video: start at 0 and end at the full length.
        mStartBar = rangeSeekBar(0);
        mEndBar = rangeSeekBar(mDurationMs);
        rangeBar.addView(mStartBar);
        rangeBar.addView(mEndBar);
        root.addView(rangeBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);
        // Called after both bars exist, since it reads them; at first it shows the full range.
        updateTimeText();
    }

    /**
     * Each bar spans 0 to mDurationMs and shares mRangeListener, which tells the two apart by
     * identity.
     */
    private SeekBar rangeSeekBar(int progress)
    {
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(mDurationMs);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(mRangeListener);
        return seekBar;
    }

    /** Keeps start before end by at least MIN_CUT_DURATION_MS and shows the frame at the moved bar. */
    private final SeekBar.OnSeekBarChangeListener mRangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        // The listener is created with the object, before onCreate runs, so rangeSeekBar never
        // attaches null.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Changes made by setProgress below come back here with fromUser false and are
            // ignored, so a clamp does not seek twice or recurse.
            if (!fromUser) return;
            // With a 10000 ms video and end at 6000, dragging start to 5500 passes 5000, so start
            // is set to 5000. With start at 5000, dragging end to 5300 sets end to 6000. For an
            // 800 ms video the clamps pin start to 0 and end to 800.
            if (seekBar == mStartBar && progress > mEndBar.getProgress() - MIN_CUT_DURATION_MS)
            {
                seekBar.setProgress(Math.max(0, mEndBar.getProgress() - MIN_CUT_DURATION_MS));
            }
            else if (seekBar == mEndBar && progress < mStartBar.getProgress() + MIN_CUT_DURATION_MS)
            {
                seekBar.setProgress(Math.min(mDurationMs, mStartBar.getProgress() + MIN_CUT_DURATION_MS));
            }
            // The preview seeks to the bar's value after clamping, in milliseconds.
            mPlayer.seekToPreview(seekBar.getProgress(), null);
            updateTimeText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    private void updateTimeText()
    {
        // Integer division drops the milliseconds, so 5999 shows as 5 seconds.
        mTimeTv.setText(DateUtils.getDurationString(mStartBar.getProgress() / 1000) + " - "
                + DateUtils.getDurationString(mEndBar.getProgress() / 1000));
    }

    private void initPlayer()
    {
        mPlayer = TuSDKMoviePlayer.createMoviePlayer();
        mPlayer.setDelegate(this);
        // Unlike the cover screen's player, this one loops at the end of the video.
        mPlayer.setLooping(true);
        // Without a path the player is not given a video or a surface.
        if (mVideoPath != null) mPlayer.initVideoPlayer(this, Uri.fromFile(new File(mVideoPath)), mSurfaceView);
    }

    /** 下一步: the chosen range (seconds) goes to the next screen with the video. */
    private void openNext()
    {
        // Returns silently when no next screen has been set or there is no video.
        if (mIntentClass == null || mVideoPath == null) return;
        Intent intent = new Intent(this, mIntentClass);
        intent.putExtra(MovieEditorActivity.EXTRA_VIDEO_PATH, mVideoPath);
        // The bars' milliseconds become float seconds: 5000 gives 5.0 and 12345 gives 12.345.
        intent.putExtra(MovieEditorActivity.EXTRA_CUT_START, mStartBar.getProgress() / 1000f);
        intent.putExtra(MovieEditorActivity.EXTRA_CUT_END, mEndBar.getProgress() / 1000f);
        intent.putExtra(MovieEditorActivity.EXTRA_RATIO_ADAPTION, RATIO_ADAPTION);
        startActivity(intent);
    }

    /**
     * The start bar's value is already in milliseconds, the unit seekToPreview takes here, so it
     * is passed unchanged.
     */
    @Override
    public void onStateChanged(TuSDKMoviePlayer.PlayerState playerState)
    {
        // 播放器就绪后显示裁剪起点的画面
        if (playerState == TuSDKMoviePlayer.PlayerState.INITIALIZED) mPlayer.seekToPreview(mStartBar.getProgress(), null);
    }

    /** The surface fills the preview box here; subclasses fit it to the video's ratio. */
    @Override
    public void onVideSizeChanged(MediaPlayer mp, int width, int height)
    {
    }

    /**
     * Progress, seek completion and the end of playback need no handling on this screen.
     */
    @Override
    public void onProgress(int time)
    {
    }

    @Override
    public void onSeekComplete()
    {
    }

    @Override
    public void onCompletion()
    {
    }

    @Override
    protected void onDestroy()
    {
        // The player is destroyed before super.onDestroy removes the screen from the flow list.
        mPlayer.destory();
        super.onDestroy();
    }
}
