/*
 * Formats chat timestamps and voice durations for display. Timestamps arrive in seconds since the
 * epoch and are multiplied by 1000 before being compared with the clock, while formatDuration
 * takes milliseconds.
 */
package com.cynefen.im.helper;

import android.content.Context;

import com.cynefen.im.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Zero yields an empty string. A timestamp in the future gives a negative difference and so
	 * reads as just now.
	 */
	public static String formatRelativeTime(Context context, long timestamp) {
		if (timestamp == 0)
			return "";

		Calendar msgCal = Calendar.getInstance();
		msgCal.setTimeInMillis(timestamp * 1000L);

		Date msgDate = msgCal.getTime();

		Calendar nowCal = Calendar.getInstance();
		long now = nowCal.getTimeInMillis();
		long msg = msgCal.getTimeInMillis();
		long diff = now - msg;

		int year = nowCal.get(Calendar.YEAR);
		int month = nowCal.get(Calendar.MONTH);
		int day = nowCal.get(Calendar.DAY_OF_MONTH);

		if (diff < 1000L * 60) { //60秒以内，显示刚刚
            return context.getString(R.string.im_chat_just_now);
        } else if (diff >= 1000L * 60 && diff < 1000L * 60 * 5) {
            // Minutes are truncated, so 299 seconds still reads as 4 minutes.
            return context.getString(R.string.im_chat_minute_ago, String.valueOf(diff / 60 / 1000));
        } else {
            // Each later bucket resets nowCal to an earlier boundary and tests msg against it. The
            // order matters: today, yesterday, this year, then the full date.
            nowCal.set(year, month, day, 0, 0, 0);//今天凌晨

            if (msg >= nowCal.getTimeInMillis())
                return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(msgDate);

            // Subtracting one day relies on lenient Calendar, so on the 1st the date rolls back to
            // the last day of the previous month.
            nowCal.set(year, month, day - 1, 0, 0, 0);//昨天凌晨
            if (msg >= nowCal.getTimeInMillis()) {
                String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(msgDate);
                return context.getString(R.string.im_chat_yesterday, time);
            }

            nowCal.set(year, 0, 1, 0, 0, 0);//今年元旦凌晨
            if (msg >= nowCal.getTimeInMillis()) {
                return new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH).format(msgDate);
            }

            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(msgDate);
        }
	}

    public static boolean isOlderThanOneHour(long timestamp){
        if (timestamp == 0) return true;
        return (System.currentTimeMillis() - timestamp * 1000L) > 1000L*60*60;
    }


    /**
     * 格式化时间
     * @param inputDur 输入时间 单位毫秒
     */
    public static String formatDuration(long inputDur){
        // Produces MM:SS and drops leftover milliseconds, so 125000 gives 02:05. Minutes at or
        // above 100 print three digits, and zero or negative input returns null.
        if (inputDur <= 0) return null;
        StringBuilder timeString = new StringBuilder();
        final long minute = 1000 * 60;
        final long second = 1000;
        final long[] timeArray = {minute, second};
        for (int i = 0; i < timeArray.length; i++) {
            long rs = inputDur / timeArray[i];
            inputDur = inputDur - rs * timeArray[i];

            if (rs < 10) { //补全一个数字的情况
                timeString.append("0");
                timeString.append(rs);
            }else {
                timeString.append(rs);
            }

            if (i < timeArray.length - 1) {
                timeString.append(":");
            }
        }
        return timeString.toString();
    }
}
