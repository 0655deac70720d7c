package format;

import app.recycler.DisplayUtils;

/**
 * A video's length as mm:ss, as the app formats its other durations.
 */
public class DurationFormatter {

    public static String formatDuration(int seconds) {
        return DisplayUtils.formatDuration(seconds);
    }
}
