/*
 * Tells whether the top task's front activity has a short class name containing the given text,
 * returning false for a null context, empty name or missing ActivityManager.
 */
package com.cynefen.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class RunningActivityUtils {
    public static boolean isTopActivity(Context context, String activityName) {
        if (context == null || StringUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Asking for one task returns at most the top one.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.topActivity.getShortClassName().contains(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
