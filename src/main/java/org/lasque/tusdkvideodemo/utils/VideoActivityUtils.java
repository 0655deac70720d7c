/*
 * Keeps a static list of open video activities so the flow can close them all and start a fresh
 * recording screen. Activities are expected to call add when created and remove when done, since
 * the list holds them until removed.
 */
package org.lasque.tusdkvideodemo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdkvideodemo.component.VideoBaseActivity;
import org.lasque.tusdkvideodemo.custom.MovieRecordFullScreenActivity;

/**
 * @ClassName ActivityUtils
 * @Description Activity 工具类.
 */
public class VideoActivityUtils {
    /**
     * Shared static state with no synchronization; add does not check membership, so the same
     * activity can appear twice.
     */
    private static List<VideoBaseActivity> activities = new ArrayList<VideoBaseActivity>();

    /**
     * 添加到Activity列表
     * @param activity
     */
    public static void add(VideoBaseActivity activity) {
        if(null != activity) {
            activities.add(activity);
        }
    }

    /**
     * 删除Activity
     * @param activity
     */
    public static void remove(VideoBaseActivity activity) {
        if(null != activity) {
            activities.remove(activity);
        }
    }

    /**
     * 返回到视频录制页面
     * @param mContext
     */
    public static void backToRecord(Context mContext) {
        // Entries stay in the list after finish until remove is called for them.
        for (Activity activity : activities) {
            // 结束Activity
            activity.finish();
        }
        // 启动录制界面.
        Intent intent = new Intent(mContext, MovieRecordFullScreenActivity.class);
        // The recording screen is started from the given context after the listed activities are
        // told to finish.
        mContext.startActivity(intent);
    }

}
