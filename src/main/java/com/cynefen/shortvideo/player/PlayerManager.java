/*
 * Keeps one shared player and its view for the whole app. It moves that view between list
 * containers and a fullscreen container and relays playback state to whichever PlayerCallback is
 * attached. setPlayer must run first: it stores the BasePlayer and captures the root view that
 * attach and the fullscreen methods move around. It also wires a PlaybackCallback whose
 * onStateChanged turns player states into this class's STATE_* values, callbacks, EventBus
 * OrientationEvents and analytics. play records the current video, optionally preloads the next
 * one, starts remote playback, reports the play and arms a progress timer; the timer's elapsed
 * time later decides the completion and valid-play events.
 */
package com.cynefen.shortvideo.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.media.HistoryManager;
import app.news.UrlResolver;
import app.recycler.IntervalTimer;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.VideoHolder;
import com.cynefen.shortvideo.widget.EndMenu;

import java.text.DecimalFormat;

import model.Video;

import org.greenrobot.eventbus.EventBus;

/**
 * Single shared instance. Most methods dereference player or playerView, so setPlayer has to run
 * before them; isAttached reports whether it has.
 */
public class PlayerManager {
    /**
     * Values stored in state by the playback callback: START on buffering, PAUSE on ready, RESUME
     * on ended, STOP on interrupted and END on next. RESET is the initial value and is set by
     * reset and attachQuietly.
     */
    public static final int STATE_START = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_STOP = 3;
    public static final int STATE_RESUME = 4;
    public static final int STATE_END = 5;
    public static final int STATE_RESET = 6;

    /**
     * Fraction of the timer's span that must have elapsed at the end event before play_video_valid
     * is sent; 0.10 of a 30 s video is 3 s.
     */
    private static final float PROGRESS_THRESHOLD = 0.10F;

    private BasePlayer player;
    private View playerView;
    private ViewGroup container;
    private ViewGroup fullscreenContainer;

    private PlayerCallback listener;
    private int state = STATE_RESET;
    /**
     * currentVideoId and lastVideoId start unequal so the first ready event for a video starts the
     * progress timer; reset and attach's RESET branch put them back to -1 and -2.
     */
    private long currentVideoId = -1;
    private long lastVideoId = -2;

    private Video video; // currently playing video

    /**
     * Created per video in play, paused on buffering and interruption, resumed on ready and next;
     * its elapsed time is read at the end event.
     */
    private IntervalTimer progressTimer;
    /**
     * Set when buffering begins; ready and next events subtract it to get the load time in ms.
     */
    private long loadStartTime = 0;
    @SuppressLint("StaticFieldLeak")
    private boolean fullscreen = false;
    /**
     * Last ready flag passed to onPlayingChanged, replayed by attach when state is PAUSE.
     */
    private boolean playing;

    /**
     * Received-byte count for this app's uid when play started; the end event subtracts it to
     * estimate download speed.
     */
    private long trafficBytesStart = 0;

    /**
     * Holder class so INSTANCE is built on the first getInstance call, and class initialization
     * makes that happen exactly once.
     */
    private static class InstanceHolder {
        private static final PlayerManager INSTANCE = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Callbacks for the attached UI; attach also calls them to replay the stored state to a new
     * listener.
     */
    public interface PlayerCallback {
        void onStart();

        void onPlayingChanged(boolean pause);

        void onStop();

        void onComplete();

        void onBuffering();

        void onReset();

        void onClick();
    }



    public boolean isFullscreen() {
        return fullscreen;
    }

    public EndMenu getEndMenu() {
        return player.getEndMenu();
    }

    public int getState() {
        return state;
    }

    public long getCurrentVideoId() {
        return currentVideoId;
    }

    public long getPosition() {
        return player.getPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Moves the shared view into container and hands control to listener. The old container and
     * any current parent are emptied first because a View can have only one parent, and addView
     * throws if it already has one. The outgoing listener gets onReset before the swap, then the
     * new listener is brought up to date from state. With a null container the view is only
     * detached.
     */
    public void attach(ViewGroup container, PlayerCallback listener) {
        // remove self from old container
        if (this.container != null) {
            this.container.removeAllViews();
        }
        // remove from parent
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // attach to new container
        this.container = container;
        if (container != null) {
            container.removeAllViews();
            container.addView(playerView);
        }
        if (this.listener != null) {
            this.listener.onReset();
        }
        this.listener = listener;
        // sync state
        if (this.listener != null) {
            // Replays the stored state. For example, STATE_PAUSE calls onPlayingChanged with the
            // last ready flag. STATE_RESET also hides the end menu, clears the ids and video, and
            // posts an orientation event before onReset.
            switch (getState()) {
                case STATE_START:
                    this.listener.onStart();
                    break;
                case STATE_PAUSE:
                    this.listener.onPlayingChanged(this.playing);
                    break;
                case STATE_RESET:
                    if (getEndMenu() != null) {
                        getEndMenu().setVisibility(View.GONE);
                        getEndMenu().resetCountDown();
                    }
                    this.currentVideoId = -1;
                    this.lastVideoId = -2;
                    this.video = null;
                    OrientationEvent event = new OrientationEvent();
                    event.setType(4);
                    EventBus.getDefault().post(event);
                    this.listener.onReset();
                    break;
                case STATE_END:
                    this.listener.onBuffering();
                    break;
                case STATE_STOP:
                    if (getEndMenu() != null) {
                        getEndMenu().setVisibility(View.GONE);
                        getEndMenu().resetCountDown();
                    }
                    this.listener.onStop();
                    break;
                case STATE_RESUME:
                    this.listener.onComplete();
                    break;
            }
        }
    }

    /**
     * Same view move as attach, but it forces STATE_RESET instead of replaying state, and only the
     * outgoing listener is notified; the new listener gets no call.
     */
    public void attachQuietly(ViewGroup container, PlayerCallback listener) {
        // remove self from old container
        if (this.container != null) {
            this.container.removeAllViews();
        }
        // remove from parent
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // attach to new container
        this.container = container;
        if (container != null) {
            container.removeAllViews();
            container.addView(playerView);
        }
        // callback and reset
        if (this.listener != null) {
            this.listener.onReset();
        }
        this.state = STATE_RESET;
        this.listener = listener;
    }

    /**
     * Clears the current video, notifies and then drops the listener, and through removeFromParent
     * restarts the player and detaches the view. Because the ids go back to -1 and -2, the next
     * ready event counts as a new video.
     */
    public void reset() {
        this.currentVideoId = -1;
        this.lastVideoId = -2;
        this.video = null;

        if (listener != null) {
            listener.onReset();
        }
        state = STATE_RESET;
        removeFromParent();
        listener = null;
    }

    /**
     * Calls player.restart before detaching the view. container is nulled so a later attach does
     * not empty the old container again.
     */
    private void removeFromParent() {
        player.restart();

        OrientationEvent event = new OrientationEvent();
        event.setType(3);
        EventBus.getDefault().post(event);

        if (container != null) {
            container.removeView(playerView);
        }
        container = null;
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.play();
    }

    /**
     * False after reset, or once the end event has stored STATE_RESUME; true in every other state.
     */
    public boolean isActive() {
        return !(state == STATE_RESET || state == STATE_RESUME);
    }

    public void setControlsVisible(boolean visible) {
        player.setControllerVisible(visible);
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Fetches the video that follows id and hands it to observer, bound to the lifecycle of
     * context. When context is null or not a LifecycleProvider, no request is made and observer is
     * never called.
     */
    public void loadVideo(Context context, String id, ApiObserver<Video> observer) {
        if (context != null && context instanceof com.trello.rxlifecycle.LifecycleProvider) {
            VideoRepository.getService()
                    .getNextVideo(id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.bindLifecycle(context))
                    .subscribe(observer);
        }
    }

    /**
     * currentVideoId and video are set first so the preload callback and the playback callbacks
     * see the new item. A null item or empty id returns before any change, and a non-numeric id
     * makes Long.parseLong throw NumberFormatException.
     */
    public void play(Context context, final Video item, boolean preload) {
        if (item == null || TextUtils.isEmpty(item.id)) {
            return;
        }

        currentVideoId = Long.parseLong(item.id);
        video = item;

        /* preload next video */
        if (preload && item.nextVideo == null) {
            // Preloads only when asked and when the item has no cached next video. The result is
            // stored on the item, and it is shown in the end menu only if that item is still the
            // one playing.
            loadVideo(context, item.id, new ApiObserver<Video>() {
                @Override
                public void onFailure(ApiException e) {

                }

                @Override
                public void onNext(Video data) {
                    setNextVideo(data);
                }

                public void setNextVideo(Video nextVideo) {
                    item.nextVideo = nextVideo;
                    // Identity check so a late response for an earlier video does not change the
                    // current end menu.
                    if (video == item) {
                        getEndMenu().setNextInfo(nextVideo);
                    }
                }
            });
        }

        /* report play to server and update UI */
        String tabName = HistoryManager.getInstance().getSecondLast();
        // "1" when the second-to-last history entry is "search", otherwise "0"; it is parsed back
        // to an int for reportPlay.
        String fromSearchResPage = tabName.equals("search") ? "1" : "0";
        // The play is reported only when prepareRemote accepts the URL; a successful report posts
        // a VideoHolder for the item on EventBus.
        if (player.prepareRemote(context, ((UrlResolver) null).resolveUrl(item.video), item.traceId, item.title)) {
            VideoRepository.getInstance().reportPlay(String.valueOf(currentVideoId), item.traceId, Integer.parseInt(fromSearchResPage), new ApiObserver<Void>() {
                @Override
                public void onFailure(ApiException e) {

                }

                @Override
                public void onNext(Void v) {
                    onReported(v);
                }

                public void onReported(Void v) {
                    EventBus.getDefault().post(new VideoHolder(item));
                }
            });
        }

        /* setup play progress(ms) counter */
        if (progressTimer != null) {
            // Cancels the previous video's timer before a new one replaces it.
            progressTimer.cancel();
        }
        // Span is the item's duration in seconds scaled to ms, ticking every 1000 ms; for example,
        // 45 s gives 45000 ms. The timer is started by the first ready event, not here.
        progressTimer = new IntervalTimer(item.duration * 1000, 1000L) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long l) {

            }
        };
        // Baseline received bytes for this uid, later used for the speed figure in
        // play_video_valid; context must be non-null here.
        trafficBytesStart = TrafficStats.getUidRxBytes(context.getApplicationContext().getApplicationInfo().uid);

        // Hides and resets the end menu so the previous video's menu and countdown do not carry
        // over.
        if (getEndMenu() != null) {
            getEndMenu().setVisibility(View.GONE);
            getEndMenu().resetCountDown();
        }
    }

    public void setSource(String uri) {
        player.playLocalFile(uri);
    }

    public void setVideoVisible(boolean visible) {
        player.getDescriptionView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the view into the fullscreen container. It empties the list container, or failing that
     * the view's current parent; if the view has neither, it returns with nothing changed and
     * fullscreen stays false. It then marks the fullscreen button selected, sets the description
     * margin to 44dp and switches the end menu to landscape.
     */
    public void attachFullscreen(ViewGroup fullscreenContainer) {
        this.fullscreenContainer = fullscreenContainer;
        if (container != null) {
            container.removeAllViews();
        } else if (playerView != null && playerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) playerView.getParent();
            parent.removeAllViews();
        } else {
            return;
        }
        this.fullscreenContainer.removeAllViews();
        this.fullscreenContainer.addView(playerView);
        if (player.getFullScreenView() != null) {
            player.getFullScreenView().setSelected(true);
        }
        // update layout
        if (player.getRootView() != null && player.getRootView().findViewById(R.id.tvDesc) != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getRootView().findViewById(R.id.tvDesc).getLayoutParams();
            // applyDimension converts 44dp to pixels for this display; for example, 88 px at
            // density 2.
            params.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, fullscreenContainer.getResources().getDisplayMetrics()));
            player.getRootView().findViewById(R.id.tvDesc).setLayoutParams(params);
        }
        fullscreen = true;
        if (getEndMenu() != null) {
            getEndMenu().setLandscapeLayout();
        }
    }

    /**
     * Returns the view to container when both containers exist, deselects the button, restores the
     * 10dp margin and the portrait end menu. The flag and layout are reset even when no fullscreen
     * container was set.
     */
    public void detachFullscreen() {
        if (fullscreenContainer != null) {
            fullscreenContainer.removeAllViews();
            if (container != null) {
                container.removeAllViews();
                container.addView(playerView);
            }

        }
        if (player.getFullScreenView() != null) {
            player.getFullScreenView().setSelected(false);
        }
        // update layout
        if (player.getRootView() != null && player.getRootView().findViewById(R.id.tvDesc) != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getRootView().findViewById(R.id.tvDesc).getLayoutParams();
            params.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, player.getRootView().getResources().getDisplayMetrics()));
            player.getRootView().findViewById(R.id.tvDesc).setLayoutParams(params);
        }
        fullscreen = false;
        if (getEndMenu() != null) {
            getEndMenu().setPortraitLayout();
        }
    }

    /**
     * Checks only the active network's type; returns false when the service or the active network
     * is missing.
     */
    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isReleased() {
        return player.isReleased();
    }

    public void setPaused(boolean pause) {
        player.setPlayWhenReady(pause);
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Installs player and prepares it with uri and the callback below, then captures its root view
     * and routes fullscreen-button clicks to listener.onClick. prepare runs before getRootView and
     * getFullScreenView because TxVodPlayerView builds those views inside prepare.
     */
    public void setPlayer(Context context, String uri, BasePlayer player) {
        this.player = player;
        this.player.prepare(context, uri, new BasePlayer.PlaybackCallback() {

            @Override
            public void onError(Exception ex) {
                // No play_error event is sent without a video URL or an exception message.
                if (video == null || video.video == null || ex.getMessage() == null) {
                    return;
                }
                Analytics.INSTANCE.newEvent("play_error")
                        .addParam("url", video.video)
                        .addParam("error_type", ex.getMessage())
                        .send();
            }

            @Override
            public void onStateChanged(boolean ready, int playState) {
                switch (playState) {
                    // On buffering it notifies onStart, stops counting play time while loading,
                    // and records when loading began.
                    case BasePlayer.STATE_BUFFERING:
                        if (listener != null) {
                            listener.onStart();
                        }
                        if (progressTimer != null) {
                            progressTimer.pause();
                        }
                        loadStartTime = System.currentTimeMillis();
                        PlayerManager.this.state = STATE_START;
                        break;

                    case BasePlayer.STATE_READY:
                        if (listener != null) {
                            // The listener block posts one orientation event and relays the ready
                            // flag; the second event below is posted even when no listener is
                            // attached.
                            OrientationEvent event = new OrientationEvent();
                            event.setType(2);
                            EventBus.getDefault().post(event);

                            listener.onPlayingChanged(ready);
                            playing = ready;
                        }
                        OrientationEvent event = new OrientationEvent();
                        event.setType(5);
                        EventBus.getDefault().post(event);

                        if (progressTimer != null) {
                            // On the first ready event for this video, it starts the timer and
                            // sends play_video with a positive load time; buffering at t and ready
                            // at t+800 reports 800 ms. Later ready events resume a paused timer or
                            // pause a running one.
                            if (lastVideoId != currentVideoId) {
                                progressTimer.start();
                                lastVideoId = currentVideoId;

                                if (video != null) {
                                    long duration = System.currentTimeMillis() - loadStartTime;
                                    if (duration > 0) {
                                        Analytics.INSTANCE.newEvent("play_video")
                                                .addParam("video_class", String.valueOf(video.cid))
                                                .addParam("video_origin", HistoryManager.getInstance().getSecondLast())
                                                .addParam("load_result", "success")
                                                .addParam("load_duration", String.valueOf(duration))
                                                .addParam("video_secondary_class", String.valueOf(video.tagId))
                                                .addLongParamWithDuration("load_duration", duration) // ms
                                                .send();
                                    }
                                }
                            } else if (progressTimer.isPaused()) {
                                progressTimer.resume();

                                long duration = System.currentTimeMillis() - loadStartTime;

                                // Counted as a timeout only when the stored state is START,
                                // meaning a buffering event came last.
                                if (video != null && PlayerManager.this.state == STATE_START && duration > 0) {
                                    Analytics.INSTANCE.newEvent("play_video_timeout")
                                            .addParam("video_id", String.valueOf(video.id))
                                            .addLongParamWithDuration("load_duration", duration) // ms
                                            .addParam("duration", HistoryManager.getInstance().getLast())
                                            .send();
                                }
                            } else {
                                progressTimer.pause();
                            }
                        }
                        // Every ready event stores STATE_PAUSE, which attach replays through
                        // onPlayingChanged.
                        PlayerManager.this.state = STATE_PAUSE;
                        break;
                    case BasePlayer.STATE_ENDED:
                        // The listener is told only when ready is true; the analytics below still
                        // run for any current video.
                        if (listener != null && ready) {
                            OrientationEvent event3 = new OrientationEvent();
                            event3.setType(3);
                            EventBus.getDefault().post(event3);

                            listener.onComplete();
                        }
                        if (video == null) {
                            break;
                        }
                        if (progressTimer != null) {
                            // check if 10% progress
                            float percent = (float) (progressTimer.getMillisInFuture() - progressTimer.getMillisUntilFinished()) / progressTimer.getMillisInFuture();
                            // Completion is sent only when the timer has no time left, meaning the
                            // whole duration was counted.
                            if (progressTimer.getMillisUntilFinished() <= 0) {
                                Analytics.INSTANCE.newEvent("play_video_complete")
                                        .addParam("video_class", String.valueOf(video.cid))
                                        .addParam("video_secondary_class", String.valueOf(video.tagId))
                                        .addParam("play_page", HistoryManager.getInstance().getLast())
                                        .send();
                            }

                            // percent is the fraction of the span elapsed; a 30000 ms span with
                            // 24000 ms left gives 0.2, which passes the 0.10 threshold.
                            if (percent > PROGRESS_THRESHOLD) {
                                // Speed is received KB divided by seconds played; 600 KB over 6000
                                // ms gives 100 KB/s, formatted "100.00". trafficBytesTotal / 1024
                                // is long division, so the KB figure is whole before it becomes a
                                // float.
                                long trafficBytesTotal = TrafficStats.getUidRxBytes(context.getApplicationContext().getApplicationInfo().uid) - trafficBytesStart;
                                float trafficKBytes = trafficBytesTotal / 1024;
                                float millisPlayed = progressTimer.getMillisInFuture() - progressTimer.getMillisUntilFinished();
                                float speedKBytesPerSec = trafficKBytes / (millisPlayed / 1000f);
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                Analytics.INSTANCE.newEvent("play_video_valid")
                                        .addParam("video_id", String.valueOf(video.id))
                                        .addParam("video_class", String.valueOf(video.cid))
                                        .addParam("play_page", HistoryManager.getInstance().getLast())
                                        .addParam("video_secondary_class", String.valueOf(video.tagId))
                                        .addParam("speed", decimalFormat.format(speedKBytesPerSec))
                                        .send();
                            }
                            // Cancelled only after the figures above have read its remaining time.
                            progressTimer.cancel();
                        }
                        // STATE_RESUME marks an ended video; isActive treats it as inactive and
                        // attach replays it as onComplete.
                        PlayerManager.this.state = STATE_RESUME;
                        break;
                    // Stored as STATE_STOP, which attach replays by hiding the end menu and
                    // calling onStop.
                    case BasePlayer.STATE_INTERRUPTED:
                        if (listener != null) {
                            listener.onStop();
                        }
                        if (progressTimer != null) {
                            progressTimer.pause();
                        }
                        PlayerManager.this.state = STATE_STOP;
                        break;
                    // Resumes counting. If a buffering event came last (state START), the wait is
                    // sent as play_video_timeout. STATE_END is stored, which attach replays as
                    // onBuffering.
                    case BasePlayer.STATE_NEXT:
                        if (listener != null) {
                            listener.onBuffering();
                        }
                        if (progressTimer != null) {
                            progressTimer.resume();
                            long duration = System.currentTimeMillis() - loadStartTime;
                            if (video != null && PlayerManager.this.state == STATE_START && duration > 0) {
                                Analytics.INSTANCE.newEvent("play_video_timeout")
                                        .addParam("video_id", String.valueOf(video.id))
                                        .addLongParamWithDuration("duration", duration) // ms
                                        .addParam("play_page", HistoryManager.getInstance().getLast())
                                        .send();
                            }
                        }
                        PlayerManager.this.state = STATE_END;
                        break;

                }
            }
        });
        // Read after prepare, which creates the views.
        playerView = this.player.getRootView();
        this.player.getFullScreenView().setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public boolean hasVideoView() {
        return player.isScrubbing();
    }

    /**
     * True once setPlayer has installed a player.
     */
    public boolean isAttached() {
        return player != null;
    }
}
