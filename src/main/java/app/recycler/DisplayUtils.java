/*
 * Static helpers that turn raw values into display text and apply it to views. Counts become short
 * "k" or "m" strings, seconds become mm:ss, and timestamp strings become relative spans. Fonts
 * loaded from assets are cached by path, so repeated setFont calls reuse one Typeface. Other
 * helpers walk Context wrappers down to an Activity and sum the sizes of files under a folder. The
 * typeface cache is the only shared state, and no method needs to be called in any particular
 * order.
 */
package app.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DisplayUtils
{
    private static final int THOUSAND = 1000;

    private static final int TEN_THOUSAND = 10000;

    private static final int HUNDRED_THOUSAND = 100000;

    private static final int MILLION = 1000000;

    private static final int HUNDRED = 100;

    /**
     * Keyed by asset path. setFont fills it lazily and nothing clears it, so every loaded Typeface
     * lives as long as the class does.
     */
    private static ArrayMap<String, Typeface> typefaceCache = new ArrayMap<>();

    public static final String FONT_REGULAR_PATH = "fonts/NotoNaskhArabic-Regular.ttf";

    public static final String FONT_BOLD_PATH = "fonts/NotoNaskhArabic-Bold.ttf";

    public static final int SIZE_SMALL = 240;

    public static final int SIZE_LARGE = 720;

    public static void setFont(TextView textView, String fontPath, int fontStyle)
    {
        // A null view is ignored before any font is loaded or cached.
        if (textView == null)
        {
            return;
        }
        Typeface font = typefaceCache.get(fontPath);
        if (font == null)
        {
            // On a cache miss the font is loaded through the application context's assets rather
            // than the view's own context.
            font = Typeface
                    .createFromAsset(textView.getContext().getApplicationContext().getAssets(),
                            fontPath);
            typefaceCache.put(fontPath, font);
        }
        textView.setTypeface(font, fontStyle);
    }

    public static void setTextOrHide(String text, TextView textView)
    {
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the view with
        // GONE. Non-empty text sets the view back to VISIBLE, which undoes an earlier hide of the
        // same view.
        if (TextUtils.isEmpty(text))
        {
            textView.setVisibility(View.GONE);
        } else
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static Activity getActivity(Context context)
    {
        // Unwraps ContextWrapper layers recursively until an Activity appears. If it reaches a
        // context that is neither, it throws IllegalArgumentException rather than returning null.
        if (context instanceof Activity)
        {
            return (Activity) context;
        } else if (context instanceof ContextWrapper)
        {
            return getActivity(((ContextWrapper) context).getBaseContext());
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    public static long getFolderSize(File file)
    {
        long size = 0;
        // Recurses into every child that is not a plain file, so the total covers all nested
        // files; directories add nothing beyond their contents.
        for (File child : file.listFiles())
        {
            if (child.isFile())
            {
                size += child.length();
            } else
            {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static CharSequence getRelativeTime(Context context, String time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
        try
        {
            // The string is parsed in the formatter's default time zone, and then the default
            // zone's raw offset is added. In a +3h zone, "12:00:00" ends up as 15:00:00 local. The
            // raw offset leaves daylight saving out.
            int offset = TimeZone.getDefault().getRawOffset();
            long timeValue = format.parse(time).getTime() + offset;
            return DateUtils.getRelativeTimeSpanString(context, timeValue);

        } catch (Exception e)
        {
            // Any failure, including a null or badly formatted string, gives an empty result
            // instead of an exception.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    public static String makeKey(String type, int id)
    {
        // For example, makeKey("post", 7) gives "post@!7".
        return type + "@!" + id;
    }

    //format seconds to 00:00
    public static String formatDuration(int durationInSeconds)
    {
        if (durationInSeconds > 0)
        {
            StringBuilder builder = new StringBuilder();
            // For example, 125 s gives 2 min 5 s, shown as "02:05". Minutes are never folded into
            // hours, so 3725 s gives "62:05".
            int duration = durationInSeconds / 60;
            int residue = durationInSeconds % 60;
            if (duration < 10)
            {
                builder.append("0");
                builder.append(duration);
            } else
            {
                builder.append(duration);
            }

            builder.append(":");

            if (residue < 10)
            {
                builder.append("0");
                builder.append(residue);
            } else
            {
                builder.append(residue);
            }
            return builder.toString();
        } else
        {
            // Zero and negative durations both show as "00:00".
            return "00:00";
        }
    }

    public static String formatCount(long count)
    {
        int first;
        int second;

        // Below 10,000 the exact number is returned, so 9999 stays "9999".
        if (count < TEN_THOUSAND)
        {
            return String.valueOf(count);
        } else if (count < MILLION)
        {

            // The integer part is count/1000, and the single decimal is the hundreds digit,
            // truncated rather than rounded. For example, 12345 gives "12.3k" and 999999 gives
            // "999.9k".
            first = (int) (count / THOUSAND);

            second = 0;

            int n = (int) (count % THOUSAND);
            if (n > 0)
            {
                // A nonzero remainder under 100 still shows as .1, so 10050 gives "10.1k", while
                // exactly 10000 gives "10.0k".
                if (n < HUNDRED)
                {
                    second = 1;
                } else
                {
                    second = (int) ((count % THOUSAND) / HUNDRED);
                }
            }

            return first + "." + second + "k";
        } else
        { // 1M and more
            // Works the same way as the thousands branch: 2500000 gives "2.5m", and 1000001 gives
            // "1.1m" because any remainder under 100,000 shows as .1.
            first = (int) (count / MILLION);

            second = 0;

            int n = (int) (count % MILLION);
            if (n > 0)
            {
                if (n < HUNDRED_THOUSAND)
                {
                    second = 1;
                } else
                {
                    second = (int) ((count % MILLION) / HUNDRED_THOUSAND);
                }
            }

            return first + "." + second + "m";
        }
    }

}
