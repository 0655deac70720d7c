// Stand-in for TuSDK's string helper (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.utils;

public class StringHelper
{
    /** Current time in milliseconds, for unique file names. */
    public static String timeStampString()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isNotBlank(String text)
    {
        return text != null && text.trim().length() > 0;
    }
}
