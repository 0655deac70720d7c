package com.cynefen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateUtils2 {

    /** Now, as yyyyMMdd_HHmmss (fit for a file name). */
    public static String currentDateTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The date that text gives in the pattern; now when it gives none. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
