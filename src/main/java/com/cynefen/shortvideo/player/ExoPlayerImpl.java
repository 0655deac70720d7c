/*
 * Implements BasePlayer with the exoplayer2 library: prepare builds the player with the shared
 * static bandwidth meter, registers a listener that maps raw playback states to the STATE_
 * constants, and inflates item_exoplayer to find its views. Until prepare runs, player and all
 * views are null; the null-guarded methods then do nothing or return a default, but isPlaying and
 * the video size getters need prepare first. The ready state starts a 200 ms poller for the
 * pg_video bar, and the ended state stops it.
 */
package com.cynefen.shortvideo.player;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.exoplayer2.f.c_2;
import com.google.android.exoplayer2.g.i_2;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.g.p;
import com.google.android.exoplayer2.g.r;
import com.google.android.exoplayer2.g.v;
import com.google.android.exoplayer2.h.z;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.y;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.widget.EndMenu;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class ExoPlayerImpl extends BasePlayer {

    /**
     * Public and null until prepare assigns it; isReleased reports true exactly while it is null.
     */
    public x player;
    private com.google.android.exoplayer2.source.n mediaSource;
    private SimpleExoPlayerView playerView;
    private TextView descriptionView;
    private c_2 trackSelector;
    private ProgressBar progressBar;
    private DefaultTimeBar timeBar;
    private i_2.a_2 dataSourceFactory;
    private EndMenu endMenu;
    /**
     * Static, so every instance shares one meter; prepare hands it to both the data source chain
     * and the track selection factory.
     */
    public static final n bandwidthMeter = new n();
    /**
     * Holds the poller from startProgressUpdates so a later ready or ended state can cancel it.
     */
    private Subscription progressSubscription;

    /**
     * Wraps the factory from createHttpDataSourceFactory in a p built with the same context and
     * meter, so both layers share one meter.
     */
    public i_2.a_2 createDataSourceFactory(Context context, String userAgent, n bandwidthMeter) {
        return new p(context, bandwidthMeter,
                createHttpDataSourceFactory(context, userAgent, bandwidthMeter));
    }

    /**
     * Builds an r from the result of z.a(context, userAgent) and the given meter.
     */
    public v.b_2 createHttpDataSourceFactory(Context context, String userAgent, n bandwidthMeter) {
        return new r(z.a(context, userAgent), bandwidthMeter);
    }

    @Override
    public long getPosition() {
        // Divides player.m() by 1000 with integer division, e.g. 5999 gives 5; seekTo multiplies
        // by 1000, so both use the same scale.
        if (player != null) return player.m() / 1000;
        return 0;
    }

    @Override
    public void restart() {
        if (player != null) {
            player.a(0L);
            player.h();
        }
    }

    @Override
    public void pause() {
        if (player != null) player.a(false);
    }

    @Override
    public void play() {
        if (player != null) player.a(true);
    }

    @Override
    public boolean prepareRemote(Context context, String url, String mimeType, String desc) {
        // Without a player nothing is loaded and false is returned; otherwise the media source is
        // rebuilt from url with the dataSourceFactory made in prepare, replacing any earlier one.
        if (player != null) {
            player.a(true);
            mediaSource = new k(Uri.parse(url), dataSourceFactory,
                    new com.google.android.exoplayer2.c.c_2(), null, null);
            player.a(mediaSource);
            if (descriptionView != null) {
                descriptionView.setText(desc);
            }
            return true;
        }
        return false;
    }

    @Override
    public void playLocalFile(String path) {
        if (player != null) {
            Uri uri = Uri.parse("file://" + path);
            mediaSource = new k(uri, dataSourceFactory,
                    new com.google.android.exoplayer2.c.c_2(), null, null);
            player.a(mediaSource);
            player.a(true);
            player.a(0L);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reads player without a null check, so prepare must have run first.
        return player.c();
    }

    @Override
    public boolean isReleased() {
        return player == null;
    }

    @Override
    public void setPlayWhenReady(boolean press) {
        if (player != null)
            player.a(press);
    }

    @Override
    public void seekTo(long millis) {
        // Scales by 1000 to match getPosition, e.g. seekTo(5) passes 5000.
        if (player != null)
            player.a(millis * 1000);
    }

    @Override
    public long getDuration() {
        // Returns player.l() unscaled, unlike getPosition; startProgressUpdates uses the same
        // value, cast to int, as the bar maximum.
        if (player != null) return player.l();
        else return 0;
    }

    @Override
    public void setControllerVisible(boolean isVisible) {
        // Has no effect before prepare, and prepare itself turns the controller on.
        if (playerView != null)
            playerView.setUseController(isVisible);
    }

    @Override
    public void prepare(Context context, String url, PlaybackCallback callback) {
        Canvas canvas = new Canvas();
        // This runs before the local meter below is declared, so it uses the shared static meter.
        // Track selection gets the same shared meter through the local.
        dataSourceFactory = createDataSourceFactory(context, url, bandwidthMeter);
        n bandwidthMeter = ExoPlayerImpl.bandwidthMeter;
        com.google.android.exoplayer2.f.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.f.a_2.a_3(bandwidthMeter);
        trackSelector = new c_2(videoTrackSelectionFactory);

        // The player exists before the views; the listener below reads progressBar and playerView,
        // which are assigned later in this method.
        player = com.google.android.exoplayer2.h_2.a(context, trackSelector);
        player.a(true);
        player.a(new s.a_2() {
            @Override
            public void onTimelineChanged(y timeline, Object manifest) {

            }
            @Override
            public void onTracksChanged(com.google.android.exoplayer2.source.y trackGroups, com.google.android.exoplayer2.f.h_2 trackSelections) {

            }
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }
            @Override
            public void onPlaybackParametersChanged(q playbackParameters) {

            }
            @Override
            public void a(int repeatMode) {

            }
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (callback != null) {
                    // Maps raw states 2, 3 and 4 to STATE_BUFFERING, STATE_READY and STATE_ENDED,
                    // ignoring other values; with a null callback the switch is skipped, so
                    // polling never starts and the bar is never reset.
                    switch (playbackState) {
                        case 2:
                            callback.onStateChanged(playWhenReady, STATE_BUFFERING);
                            break;
                        case 3:
                            callback.onStateChanged(playWhenReady, STATE_READY);
                            // Runs each time state 3 arrives; startProgressUpdates cancels any
                            // running poller first, so pollers do not stack.
                            startProgressUpdates();
                            break;
                        case 4:
                            callback.onStateChanged(playWhenReady, STATE_ENDED);
                            //播放完成
                            progressBar.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                            progressBar.setSecondaryProgress(0);
                            break;
                        default:
                            break;
                    }
                }
                // Unlike the switch, this runs even when callback is null.
                if (3 == playbackState) {
                    playerView.b();
                }
                // Stops polling at the end; the unsubscribed object stays in the field and
                // startProgressUpdates checks it.
                if (4 == playbackState && progressSubscription != null) {
                    progressSubscription.unsubscribe();
                }
            }
            @Override
            public void onPositionDiscontinuity() {

            }
            @Override
            public void onPlayerError(com.google.android.exoplayer2.f_2 error) {
                if (callback != null) callback.onError(error);
            }
        });

        // 加载页面
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.item_exoplayer, null);

        // 获取子控件
        playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.exoPlayer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pg_video);
        // Keeps the pg_video bar and the controller apart: a visible controller hides the bar, and
        // a gone or invisible one shows it again.
        playerView.setControllerVisibilityListener(visibility -> {
            switch (visibility) {
                case View.VISIBLE:
                    progressBar.setVisibility(View.GONE);
                    break;
                case View.GONE:
                case View.INVISIBLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
        });
        endMenu = (EndMenu) rootView.findViewById(R.id.endMenu);
        playerView.setUseController(true);
        playerView.setPlayer(player);
        fullScreenButton = rootView.findViewById(R.id.exo_full);
        timeBar = (DefaultTimeBar) rootView.findViewById(R.id.exo_progress);
        descriptionView = (TextView) rootView.findViewById(R.id.tvDesc);
    }

    @Override
    public boolean isScrubbing() {
        // Any failure (missing field, wrong type, refused access or a null value) goes to ThrowableExtension.printStackTrace
        // and is reported as false.
        if (timeBar != null) {
            try {
                // DefaultTimeBar 未公开拖动状态，通过反射读取
                Field f = timeBar.getClass().getDeclaredField("scrubbing");
                f.setAccessible(true);
                return (Boolean) (f.get(timeBar));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    private void startProgressUpdates() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The max is player.l() cast to int; the progress values below are player.m() and
            // player.n() cast the same way, with no scaling.
            progressBar.setMax((int) player.l());
            if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                progressSubscription.unsubscribe();
            }
            // Fires at once and then every 200 ms, about five updates a second, until cancelled by
            // the ended state or the next call; errors only print a stack trace.
            progressSubscription = Observable.interval(0, 200, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.defaultSchedulers())
                    .subscribe(tick -> {
                        progressBar.setProgress((int) player.m());
                        progressBar.setSecondaryProgress((int) player.n());
                    }, ThrowableExtension::printStackTrace);
        }
    }

    /**
     * The four view getters return what prepare found, or null before prepare.
     */
    @Override
    public View getDescriptionView() {
        return descriptionView;
    }

    @Override
    public View getFullScreenView() {
        return fullScreenButton;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public EndMenu getEndMenu() {
        return endMenu;
    }

    @Override
    public int getVideoWidth() {
        // Returns the surface view's laid-out width, 0 before layout, not a size read from the
        // video stream; prepare must have run first.
        return playerView.getVideoSurfaceView().getWidth();
    }

    @Override
    public int getVideoHeight() {
        return playerView.getVideoSurfaceView().getHeight();
    }
}
