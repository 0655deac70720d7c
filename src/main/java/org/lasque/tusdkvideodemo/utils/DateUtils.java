/*
 * Formats a duration in seconds as zero-padded minutes:seconds text.
 */
package org.lasque.tusdkvideodemo.utils;

/**
 * @ClassName DateUtils
 * @Description 时间处理工具类.
 */
public class DateUtils {

    /**
     * 获取时长
     * @param duration
     * @return
     */
    public static String getDurationString(int duration){
        // Zero or negative input returns "00:00"; for example, 125 gives minute 2 and sec 5,
        // producing "02:05".
        if(duration > 0){
            StringBuilder builder = new StringBuilder();
            int minute = duration / 60;
            int sec =  duration % 60;
            // Minutes are not capped at 59, so 6000 seconds yields "100:00".
            if (minute < 10){
                builder.append("0");
                builder.append(minute);
            }else{
                builder.append(minute);
            }
            builder.append(":");
            if (sec < 10){
                builder.append("0");
                builder.append(sec);
            }else{
                builder.append(sec);
            }
            return builder.toString();
        }
        return "00:00";
    }
}
