package support;

import app.recycler.DisplayUtils;

/**
 * A count in a few characters, as the app formats its other counts.
 */
public class CountFormatter {

    public static String format(long count) {
        return DisplayUtils.formatCount(count);
    }
}
