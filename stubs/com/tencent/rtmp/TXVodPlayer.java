// Stands in for Tencent LiteAV's TXVodPlayer. It decodes nothing: the ExoPlayer stand-in in stubs/
// opens the media and keeps its time, and this reports that as the SDK's play events.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.g.p;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private static final int EVT_PLAY_BEGIN = 2004;
    private static final int EVT_PLAY_PROGRESS = 2005;
    private static final int EVT_PLAY_END = 2006;
    private static final int EVT_PLAY_LOADING = 2007;
    private static final int ERR_NET_DISCONNECT = -2301;
    private static final int ERR_FILE_NOT_FOUND = -2303;
    private static final long PROGRESS_INTERVAL_MS = 500;
    /** Net status goes out with every fourth progress event, i.e. every 2 s. */
    private static final int NET_STATUS_EVERY = 4;
    private static final String USER_AGENT = "TXVodPlayer";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = this::sendProgress;
    private SimpleExoPlayer engine;
    private int engineState;
    private int ticks;
    private String url;
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private int renderMode;

    private final s.a_2 events = new s.a_2() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            int previous = engineState;
            engineState = state;
            if (state == 2 && previous != 2) {
                send(EVT_PLAY_LOADING, new Bundle());
            } else if (state == 3 && previous != 3) {
                send(EVT_PLAY_BEGIN, new Bundle());
                sendProgress();
            } else if (state == 4 && previous != 4) {
                handler.removeCallbacks(progress);
                send(EVT_PLAY_END, new Bundle());
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String scheme = Uri.parse(url).getScheme();
            boolean remote = scheme != null && scheme.startsWith("http");
            // Every engine error becomes one of two codes picked only from the URL's scheme (one
            // starting with "http" gives the network code, anything else the file code), whatever
            // actually failed; the SDK reports a code for the real cause.
            send(remote ? ERR_NET_DISCONNECT : ERR_FILE_NOT_FOUND, new Bundle());
        }
    };

    public TXVodPlayer(Context context) {
        this.context = context;
    }

    /** Kept for the view; there are no frames to fit. */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setPlayerView(TXCloudVideoView playerView) {
        // The view is only stored and nothing is ever drawn into it, unlike the SDK's player,
        // which renders the video into this view.
        this.playerView = playerView;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /** Plays a URL or a file path; returns 0. */
    public int startPlay(String url) {
        stopPlay(true);
        this.url = url;
        engine = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        engine.a(events);
        engine.a(true);
        engine.a(new k(Uri.parse(url), new p(context, USER_AGENT), new DefaultExtractorsFactory(), null, null));
        return 0;
    }

    /** Stops and lets go of the media; there is no last frame to clear. Returns 0. */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progress);
        if (engine != null) {
            engine.i();
            engine = null;
        }
        engineState = 0;
        ticks = 0;
        return 0;
    }

    public void pause() {
        if (engine != null) {
            engine.a(false);
            handler.removeCallbacks(progress);
        }
    }

    public void resume() {
        if (engine != null) {
            engine.a(true);
            if (engineState == 3) {
                handler.removeCallbacks(progress);
                sendProgress();
            }
        }
    }

    public boolean isPlaying() {
        return engine != null && engine.c() && (engineState == 2 || engineState == 3);
    }

    /** Seeks to a time in seconds. */
    public void seek(float seconds) {
        if (engine != null) {
            engine.a((long) (seconds * 1000));
        }
    }

    /** Position in seconds. */
    public float getCurrentPlaybackTime() {
        return engine == null ? 0 : engine.m() / 1000f;
    }

    /** Length in seconds, 0 until the media is loaded. */
    public float getDuration() {
        return engine == null || engine.l() <= 0 ? 0 : engine.l() / 1000f;
    }

    private void sendProgress() {
        if (engine == null) {
            return;
        }
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS_MS", (int) engine.m());
        param.putInt("EVT_PLAY_DURATION_MS", (int) engine.l());
        param.putInt("EVT_PLAYABLE_DURATION_MS", (int) engine.n());
        send(EVT_PLAY_PROGRESS, param);
        if (ticks++ % NET_STATUS_EVERY == 0 && listener != null) {
            Bundle status = new Bundle();
            // Nothing is decoded, so there is no frame size to tell.
            status.putInt("VIDEO_WIDTH", 0);
            status.putInt("VIDEO_HEIGHT", 0);
            listener.onNetStatus(this, status);
        }
        if (engine != null && engine.c() && engineState == 3) {
            handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
        }
    }

    private void send(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }
}
