package format;

import java.util.Locale;

/**
 * A video's length as m:ss (or h:mm:ss).
 */
public class DurationFormatter {

    /** seconds as m:ss, or h:mm:ss from an hour on: 75 gives 1:15. */
    public static String formatDuration(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
