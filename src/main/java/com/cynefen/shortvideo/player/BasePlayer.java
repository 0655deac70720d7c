/*
 * Abstract player contract: a subclass builds its views and playback engine in prepare, exposes
 * them through the view and EndMenu getters, and reports progress through PlaybackCallback using
 * the STATE_ constants declared here. rootView and fullScreenButton are protected so the subclass
 * can fill them, and isScrubbing returns false unless overridden.
 */
package com.cynefen.shortvideo.player;

import android.content.Context;
import android.view.View;

import com.cynefen.shortvideo.widget.EndMenu;

public abstract class BasePlayer {

    public static final int STATE_BUFFERING = 0; // 发送请求中
    public static final int STATE_READY = 1; // 开始播放
    public static final int STATE_ENDED = 2; // 播放结束
    public static final int STATE_INTERRUPTED = 3;
    public static final int STATE_NEXT = 4;

    protected View rootView;
    protected View fullScreenButton;

    public boolean isScrubbing() {
        return false;
    }

    /**
     * In ExoPlayerImpl the other methods rely on this having run first, since it creates the
     * player and views.
     */
    public abstract void prepare(Context context, String url, PlaybackCallback callback);

    public abstract View getRootView();

    public abstract View getFullScreenView();

    public abstract View getDescriptionView();

    public abstract EndMenu getEndMenu();

    public abstract void play();

    public abstract boolean isPlaying();

    public abstract boolean isReleased();

    public abstract long getDuration();

    public abstract long getPosition();

    public abstract void restart();

    public abstract void playLocalFile(String path);

    public abstract void seekTo(long millis);

    public abstract void pause();

    public abstract void setControllerVisible(boolean isVisible);

    public abstract boolean prepareRemote(Context context, String url, String mimeType, String desc);

    public abstract void setPlayWhenReady(boolean press);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    /**
     * 回调方法
     */
    public interface PlaybackCallback {

        /**
         * ExoPlayerImpl passes STATE_BUFFERING, STATE_READY or STATE_ENDED here, together with the
         * playWhenReady flag its player listener received.
         */
        void onStateChanged(boolean playWhenReady, int state);

        void onError(Exception e);
    }
}
