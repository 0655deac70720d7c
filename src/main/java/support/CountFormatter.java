package support;

import java.util.Locale;

/**
 * A count in a few characters: 999, 1.2K, 3.4M.
 */
public class CountFormatter {

    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 1000000) {
            return trim(String.format(Locale.US, "%.1f", count / 1000.0)) + "K";
        }
        return trim(String.format(Locale.US, "%.1f", count / 1000000.0)) + "M";
    }

    private static String trim(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }
}
