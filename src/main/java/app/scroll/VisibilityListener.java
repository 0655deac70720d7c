package app.scroll;

/**
 * Told when a screen part becomes visible to the user or stops being so.
 */
public interface VisibilityListener {
    void notifyVisibilityChanged(boolean visible);
}
