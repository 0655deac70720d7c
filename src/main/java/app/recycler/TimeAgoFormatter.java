/*
 * Turns a Unix timestamp string into a localized "time ago" phrase, using string resources from
 * the Context returned by BaseApplication.onAddClick(). Recent times are sorted by elapsed
 * milliseconds into just now, minutes or hours. Anything a day old or more is judged by comparing
 * the calendar day, month and year of now and of the timestamp, which gives days, months or years.
 * A failure inside the try is printed, and whatever text was built so far is returned.
 */
package app.recycler;

import android.content.Context;

import app.news.BaseApplication;
import com.cynefen.fala.common.R;

import java.util.Calendar;
import java.util.Date;

public class TimeAgoFormatter
{

    public static String formatTimeAgo(String timeInSeconds)
    {

        // Strings shorter than 13 characters are taken as seconds and scaled to milliseconds, so
        // "1500000000" becomes "1500000000000". This parse is outside the try, so a short
        // non-numeric string throws NumberFormatException to the caller.
        if (timeInSeconds.length() < 13)
        {
            timeInSeconds = String.valueOf(Long.parseLong(timeInSeconds) * 1000);
        }

        Context context = BaseApplication.onAddClick();
        StringBuilder timeAgoString = new StringBuilder();
        try
        {
            Calendar systemTime = Calendar.getInstance();
            systemTime.setTime(new Date(Long.valueOf(timeInSeconds)));
            long differencTime = System.currentTimeMillis() - systemTime.getTimeInMillis();

            Calendar nowTime = Calendar.getInstance();
            nowTime.set(Calendar.HOUR, 0);
            nowTime.set(Calendar.SECOND, 0);

            Calendar yesterdayTime = Calendar.getInstance();
            long yesterdayTimeInMilis = yesterdayTime.getTimeInMillis() - 86400000L;
            yesterdayTime.setTime(new Date(yesterdayTimeInMilis));

            // A future timestamp gives a negative difference and is shown as just now.
            if (differencTime < 0)
            {
                timeAgoString.append(context.getString(R.string.just_now));
            } else if (differencTime / 1000 < 60) // LESS THAN ONE
            // MINUTE
            {
                timeAgoString.append(context.getString(R.string.just_now));
            }
            else if ((differencTime / 1000) / 60 < 60) // LESS THAN ONE HOUR
            {
                timeAgoString.append(context
                        .getString(R.string.min_ago, (differencTime / 1000 / 60)));
            }
            else if ((differencTime / 1000) / 60 / 60 < 24) // LESS THAN ONE
                // DAY
            {
                // Minutes and hours are whole units truncated by integer division, so 119 minutes
                // reports 1 hour.
                timeAgoString.append(context.getString(R.string.hour_ago,
                        (differencTime / 1000 / 60 / 60)));
            }
            else
            {
                final int currentDay = nowTime.get(Calendar.DAY_OF_MONTH);
                final int currentMonth = nowTime.get(Calendar.MONTH) + 1;
                final int currentYear = nowTime.get(Calendar.YEAR);
                final int timeDay = systemTime.get(Calendar.DAY_OF_MONTH);
                final int timeMonth = systemTime.get(Calendar.MONTH) + 1;
                final int timeYear = systemTime.get(Calendar.YEAR);


                // Earlier year, and this year's month has not yet reached the timestamp's month.
                // If the years are one apart, months are counted across the year boundary: month
                // 11 last year and month 3 now give 12 + (3 - 11) = 4. Two or more years apart
                // give the year difference minus one.
                if (timeYear < currentYear)
                {
                    if (currentMonth < timeMonth)
                    {
                        int diffYear = currentYear - timeYear;
                        if (diffYear <= 1)
                        {
                            timeAgoString.append(context
                                    .getString(R.string.month_ago, 12 + (currentMonth - timeMonth)));
                        }
                        else
                        {
                            timeAgoString.append(context
                                    .getString(R.string.year_ago, currentYear - timeYear - 1));
                        }
                    }
                    else
                    {
                        // Once the month has been reached again, the full year difference is used
                        // and the day of month is ignored.
                        timeAgoString.append(context
                                .getString(R.string.year_ago, currentYear - timeYear));
                    }
                }
                else if (timeMonth < currentMonth)
                {
                    // Same year, earlier month, and today's day is still before the timestamp's
                    // day. One month apart falls back to whole elapsed days; more gives one month
                    // fewer, so day 20 of month 1 seen on day 5 of month 4 gives 2 months.
                    if (currentDay < timeDay)
                    {
                        int diffMonth = currentMonth - timeMonth;
                        if (diffMonth <= 1)
                        {
                            timeAgoString.append(context.getString(R.string.day_ago,
                                    (differencTime / 1000 / 60 / 60 / 24)));
                        }
                        else
                        {
                            timeAgoString.append(context
                                    .getString(R.string.month_ago, (currentMonth - timeMonth - 1)));
                        }
                    }
                    else
                    {
                        timeAgoString.append(context
                                .getString(R.string.month_ago, currentMonth - timeMonth));
                    }
                }
                else
                {
                    // Same month and year: the difference of the day-of-month numbers, so day 3
                    // seen on day 10 gives 7.
                    timeAgoString.append(context.getString(R.string.day_ago, currentDay - timeDay));
                }
            }
        } catch (Exception e)
        {
            // After a failure, the builder's contents so far are returned, which is normally an
            // empty string.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return timeAgoString.toString();
    }

}
