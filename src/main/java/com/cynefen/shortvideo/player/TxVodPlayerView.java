/*
 * Implements BasePlayer on top of TXVodPlayer. It inflates a layout holding the video surface,
 * seek bar, time labels, play and pause buttons and description text. prepare must run first: it
 * builds the views, creates the player and stores the PlaybackCallback, and before that the
 * methods that check player do nothing. Player events arriving in onPlayEvent and the play and
 * pause buttons become BasePlayer state codes for that callback, while progress events drive the
 * seek bar and time labels. Tapping the video toggles the controls, which hide again after five
 * seconds.
 */
package com.cynefen.shortvideo.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynefen.news.netsdk.model.entity.FullScreenEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.widget.EndMenu;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TxVodPlayerView extends BasePlayer implements SeekBar.OnSeekBarChangeListener, ITXVodPlayListener {
    private TXVodPlayer player;
    private SeekBar seekBar;
    private TXCloudVideoView videoView;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView fullscreenButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LinearLayout playLayout;
    private LinearLayout progressLayout;
    private TextView descView;
    private PlaybackCallback stateListener;
    /**
     * Bound to the looper of the thread that constructs this view; it runs the delayed auto-hide,
     * and restart clears it.
     */
    private Handler handler;
    /**
     * True while the user drags the seek bar and for 500 ms after release; progress events are
     * ignored meanwhile, so they do not move the thumb.
     */
    private boolean seeking = false;

    public TxVodPlayerView() {
        this.handler = new Handler();
    }

    @Override
    public void setControllerVisible(boolean visible) {

    }

    @Override
    public EndMenu getEndMenu() {
        return null;
    }

    @Override
    public long getPosition() {
        if (this.player != null) {
            return (long) this.player.getCurrentPlaybackTime();
        }
        return 0;
    }

    /**
     * Stops playback, destroys the video surface and drops pending hide callbacks. videoView is
     * nulled, so prepare must run again before the video size can be read.
     */
    @Override
    public void restart() {
        if (this.player != null) {
            this.player.stopPlay(true);
        }
        if (this.videoView != null) {
            this.videoView.onDestroy();
            this.videoView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public void play() {
        if (this.player != null) {
            this.player.resume();
        }
    }

    /**
     * Reports buffering to the callback before starting and sets the title. It returns false when
     * there is no player, which makes PlayerManager skip the play report.
     */
    @Override
    public boolean prepareRemote(Context context, String url, String traceId, String title) {
        if (stateListener != null) {
            stateListener.onStateChanged(true, STATE_BUFFERING);
        }
        if (descView != null) {
            descView.setText(title);
        }
        if (player != null) {
            player.startPlay(url);
            return true;
        }
        return false;
    }

    @Override
    public void playLocalFile(String filePath) {
        if (stateListener != null) {
            stateListener.onStateChanged(true, STATE_BUFFERING);
        }
        if (player != null) {
            player.startPlay(filePath);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isReleased() {
        return player == null;
    }

    /**
     * true resumes and reports STATE_NEXT; false pauses and reports STATE_INTERRUPTED, through the
     * same path as the buttons.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            resumePlaybackInternal();
        } else {
            pausePlaybackInternal();
        }

    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seek(position);
        }
    }

    @Override
    public long getDuration() {
        if (player != null) {
            // The duration is in seconds and is scaled before the cast, so 12.7 s becomes 12700 ms.
            return (long) (player.getDuration() * 1000L);
        }
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public void prepare(Context context, String url, PlaybackCallback playbackCallback) {
        // Inflated without a parent so PlayerManager can add the root view to any container.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.item_txplayer, null);
        this.videoView = (TXCloudVideoView) rootView.findViewById(R.id.video_view);
        this.currentTimeView = (TextView) rootView.findViewById(R.id.play_start);
        this.durationView = (TextView) rootView.findViewById(R.id.duration);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        this.fullscreenButton = (ImageView) rootView.findViewById(R.id.tx_full);
        this.playButton = (ImageButton) rootView.findViewById(R.id.tx_play);
        this.pauseButton = (ImageButton) rootView.findViewById(R.id.tx_pause);
        this.playLayout = (LinearLayout) rootView.findViewById(R.id.video_play_ly);
        this.progressLayout = (LinearLayout) rootView.findViewById(R.id.play_progress);
        this.descView = (TextView) rootView.findViewById(R.id.tvDesc);

        // The surface and this listener are set on the player before any startPlay call can reach
        // it.
        player = new TXVodPlayer(context);
        player.setRenderMode(1);
        player.setPlayerView(videoView);
        player.setVodListener(this);

        stateListener = playbackCallback;
        bindListeners();
    }

    @Override
    public View getDescriptionView() {
        return descView;
    }

    /**
     * Needs the views from prepare; a tap on the video area shows or hides controls depending on
     * whether the progress bar is visible.
     */
    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(v -> resumePlaybackInternal());
        pauseButton.setOnClickListener(v -> pausePlaybackInternal());
        playLayout.setOnClickListener(v -> {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        });
    }

    /**
     * Shows the button that matches the current play state plus the progress bar, and posts
     * FullScreenEvent(false). Earlier callbacks are removed first, so only the latest 5000 ms hide
     * timer remains.
     */
    private void showControls() {
        if (player.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        FullScreenEvent fullScreenEvent = new FullScreenEvent(false);
        EventBus.getDefault().post(fullScreenEvent);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::hideControls, 5000);
        }
    }

    /**
     * INVISIBLE keeps the controls' space in the layout; FullScreenEvent(true) is posted.
     */
    private void hideControls() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
        FullScreenEvent fullEvent = new FullScreenEvent(true);
        EventBus.getDefault().post(fullEvent);
    }

    /**
     * Expects stateListener set by prepare; reporting STATE_INTERRUPTED makes PlayerManager pause
     * its progress timer.
     */
    private void pausePlaybackInternal() {
        if (player != null) {
            player.pause();
            stateListener.onStateChanged(true, STATE_INTERRUPTED);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void resumePlaybackInternal() {
        if (player != null) {
            player.resume();
            stateListener.onStateChanged(true, STATE_NEXT);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Formats milliseconds as mm:ss; for example, 125000 ms is 125 s, shown as "02:05". The
        // English locale keeps the digits ASCII.
        currentTimeView.setText(String.format(new Locale("en"), "%02d:%02d", (i / 1000) / 60, (i / 1000) % 60));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            // Seek bar progress is in ms and seek takes seconds, so 30500 becomes 30.5.
            player.seek(seekBar.getProgress() / 1000.0F);
        }
        new Handler().postDelayed(() -> seeking = false, 500);
    }

    @Override
    public View getFullScreenView() {
        return fullscreenButton;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public int getVideoWidth() {
        return videoView.getVideoView().getWidth();
    }

    @Override
    public int getVideoHeight() {
        return videoView.getVideoView().getHeight();
    }

    /**
     * Maps player event codes to callback states. 2004 hides the controls and reports READY; 2005
     * updates progress; -2301, 2006 and -2303 reset progress and report ENDED; 2007 reports
     * BUFFERING. Every event is ignored until prepare has stored a callback.
     */
    @Override
    public void onPlayEvent(TXVodPlayer player, int errCode, Bundle param) {
        if (stateListener == null) {
            return;
        }
        Log.e("onPlayEvent", String.valueOf(errCode));
        if (errCode == 2004) {
            hideControls();
            stateListener.onStateChanged(true, STATE_READY);
        } else if (errCode == 2005) {
            if (seeking) {
                return;
            }
            // All three bundle values are in ms, the same scale the seek bar uses through setMax.
            int progressMs = param.getInt("EVT_PLAY_PROGRESS_MS");
            int durationMs = param.getInt("EVT_PLAY_DURATION_MS");
            int playableDurationMs = param.getInt("EVT_PLAYABLE_DURATION_MS");
            if (seekBar != null) {
                seekBar.setProgress(progressMs);
                seekBar.setSecondaryProgress(playableDurationMs);
                seekBar.setMax(durationMs);
            }
            if (currentTimeView != null) {
                currentTimeView.setText(String.format(new Locale("en"), "%02d:%02d", (progressMs / 1000) / 60, (progressMs / 1000) % 60));
            }
            if (durationView != null) {
                durationView.setText(String.format(new Locale("en"), "%02d:%02d", (durationMs / 1000) / 60, (durationMs / 1000) % 60));
            }
        } else if (errCode == -2301 || errCode == 2006 || errCode == -2303) {
            if (currentTimeView != null) {
                currentTimeView.setText("00:00");
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            stateListener.onStateChanged(true, STATE_ENDED);
        } else if (errCode == 2007) {
            stateListener.onStateChanged(true, STATE_BUFFERING);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
        // Reads and logs the video width only; nothing else uses it.
        int netSpeed = status.getInt("VIDEO_WIDTH"); // 当前视频的宽度
        Log.d("onNetStatus", "onNetStatus: width " + netSpeed);
    }
}
