/*
 * When a OneSignal notification is opened, reads the additionalData field of its payload as
 * PushDataV2 JSON. For type 3 it opens the video detail screen for the contained article id. The
 * icon type is set to the notify type before the type check, for every type.
 */
package com.cynefen.news.push;

import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.cynefen.common.config.AppConfig;
import com.cynefen.news.App;
import com.cynefen.news.model.PushDataV2;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    private final int pushType = 3;

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        try {
            String additionalData = result.notification.payload.toJSONObject().optString("additionalData");
            Gson gson = new Gson();
            handlePushData(gson.fromJson(additionalData, PushDataV2.class));
        } catch (Exception e) {
            // Missing or malformed data makes parsing or handlePushData throw, and the exception
            // is caught and logged here.
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handlePushData(PushDataV2 data){
        AppConfig.getInstance().setIconType(AppConfig.NOTIFY_TYPE);
        // 短视频
        if (data.v3.type == 3)
        {
            // NEW_TASK lets the application context start the activity. CLEAR_TOP clears
            // activities above an existing detail screen in the task.
            VideoDetailActivity.startWithFlags(App.getInstance(),data.v3.data.articleId,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

    }
}
