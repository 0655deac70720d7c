/*
 * Holds a shared playing flag and one cancel listener. cancelNext forwards to that listener and
 * logs a next_video cancel event tagged with HistoryManager's last entry.
 */
package com.cynefen.shortvideo.util;

import app.media.HistoryManager;

import com.cynefen.common.analytics.Analytics;

public class PlayStateManager {
    private static PlayStateManager instance;

    private PlayStateManager() {

    }

    public static PlayStateManager getInstance() {
        if (instance == null) {
            instance = new PlayStateManager();
        }
        return instance;
    }

    /**
     * Static, so the flag is shared through every access path, not just the instance.
     */
    private static boolean playing = false;
    private CancelCallback listener;

    public boolean isPlaying() {
        return PlayStateManager.playing;
    }

    public void cancelNext() {
        // Without a listener nothing happens, not even the analytics event. The listener stays
        // set, so repeated calls fire it again.
        if (listener != null) {
            listener.onCancel();
            Analytics.INSTANCE.newEvent("next_video")
                    .addParam("play_origin", HistoryManager.getInstance().getLast())
                    .addParam("action", "cancel")
                    .send();
        }
    }

    public void setListener(CancelCallback listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        PlayStateManager.playing = playing;
    }

    public interface CancelCallback {
        void onCancel();
    }
}
