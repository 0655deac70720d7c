// Stands in for ExoPlayer 2's SimpleExoPlayer under the obfuscated name `x` the app's code calls.
// It decodes nothing: prepare opens the media to prove it is there and reads its length; the rest is a clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.n;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class x implements s {
    /** Length in ms given to media whose header names none (only MP4 headers are read). */
    static final long STAND_IN_DURATION_MS = 15000L;
    static final long TIME_UNSET = Long.MIN_VALUE + 1;
    static final int STATE_IDLE = 1;
    static final int STATE_BUFFERING = 2;
    static final int STATE_READY = 3;
    static final int STATE_ENDED = 4;

    private interface Event {
        void send(s.a_2 listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<s.a_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;
    private n source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    /** Position when the clock last stopped or started. */
    private long positionMs;
    /** Uptime at which the clock started, or -1 while it stands. */
    private long startedAt = -1;
    /** Counts prepares and stops, so the result of an outdated load is dropped. */
    private int loads;

    x() {
    }

    /** addListener */
    public void a(s.a_2 listener) {
        listeners.add(listener);
    }

    /** removeListener */
    public void b(s.a_2 listener) {
        listeners.remove(listener);
    }

    /** prepare: opens the source on a worker thread, then reports ready, or an error and idle. */
    public void a(n mediaSource) {
        stopClock();
        int load = ++loads;
        source = mediaSource;
        positionMs = 0;
        durationMs = TIME_UNSET;
        setState(STATE_BUFFERING);
        dispatch(listener -> listener.onLoadingChanged(true));
        Thread loader = new Thread(() -> {
            try {
                long length = mediaSource.load();
                handler.post(() -> onLoaded(load, length, null));
            } catch (IOException | RuntimeException e) {
                handler.post(() -> onLoaded(load, 0, e));
            }
        }, "player-load");
        loader.setDaemon(true);
        loader.start();
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        int state = this.state;
        dispatch(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    /** getPlayWhenReady */
    public boolean c() {
        return playWhenReady;
    }

    /** seekTo, in ms */
    public void a(long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        dispatch(s.a_2::onPositionDiscontinuity);
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        startClock();
    }

    /** stop: drops the source; the player stays idle until it is prepared again. */
    public void h() {
        stopClock();
        loads++;
        source = null;
        positionMs = 0;
        durationMs = TIME_UNSET;
        setState(STATE_IDLE);
    }

    /** release */
    public void i() {
        h();
        listeners.clear();
    }

    /** duration in ms, TIME_UNSET until the media is ready */
    public long l() {
        return durationMs;
    }

    /** position in ms */
    public long m() {
        long position = positionMs;
        if (startedAt >= 0) {
            position += SystemClock.uptimeMillis() - startedAt;
        }
        if (durationMs > 0 && position > durationMs) {
            position = source instanceof l ? position % durationMs : durationMs;
        }
        return position;
    }

    /** buffered position in ms: once ready, all of it, as nothing is decoded */
    public long n() {
        return state == STATE_READY || state == STATE_ENDED ? durationMs : m();
    }

    private void onLoaded(int load, long length, Exception error) {
        if (load != loads) {
            return;
        }
        dispatch(listener -> listener.onLoadingChanged(false));
        if (error != null) {
            source = null;
            ExoPlaybackException exception = new ExoPlaybackException(error);
            dispatch(listener -> listener.onPlayerError(exception));
            setState(STATE_IDLE);
            return;
        }
        durationMs = length > 0 ? length : STAND_IN_DURATION_MS;
        positionMs = Math.min(positionMs, durationMs);
        setState(STATE_READY);
        startClock();
    }

    private void onEndOfMedia() {
        stopClock();
        if (source instanceof l) {
            positionMs = 0;
            dispatch(s.a_2::onPositionDiscontinuity);
            startClock();
        } else {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    }

    private void startClock() {
        if (state != STATE_READY || !playWhenReady || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endOfMedia, durationMs - positionMs);
    }

    private void stopClock() {
        positionMs = m();
        startedAt = -1;
        handler.removeCallbacks(endOfMedia);
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        boolean playWhenReady = this.playWhenReady;
        dispatch(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    /** Sends an event through the main Looper to the listeners registered now and still then. */
    private void dispatch(Event event) {
        List<s.a_2> targets = new ArrayList<>(listeners);
        handler.post(() -> {
            for (s.a_2 listener : targets) {
                if (listeners.contains(listener)) {
                    event.send(listener);
                }
            }
        });
    }
}
