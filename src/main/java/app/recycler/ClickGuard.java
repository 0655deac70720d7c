package app.recycler;

import android.os.SystemClock;

/**
 * Drops a tap that follows the last accepted one too closely.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    /** true when this tap comes within 500 ms of the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
