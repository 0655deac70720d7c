/*
 * Records the Android notification id of each received OneSignal notification in a stored
 * preference list, keeping each id only once. On every call the whole list is read, extended and
 * written back.
 */
package com.cynefen.news.push;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.cynefen.common.util.PrefUtils;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import model.StoroKey;

public class NotificationIdRecorder implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        try {
            String key = StoroKey.OneSignalKey.oneSignalIdList;
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            // An empty ArrayList is returned when nothing is stored yet.
            List<Integer> notificationIdList = PrefUtils.getObjectByType(key, type, new ArrayList());
            if (notificationIdList.contains(notification.androidNotificationId)) {
                return;
            }
            notificationIdList.add(notification.androidNotificationId);
            PrefUtils.putList(key, notificationIdList);
        } catch (Throwable e) {
            // Any failure while reading or writing the list is caught and logged, so receiving a
            // notification does not throw from here.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
