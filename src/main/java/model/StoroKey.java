/*
 * Gathers string constants in three nested holders, AppKey, OneSignalKey and GuideKey, which are
 * read as StoroKey.GuideKey.focusGuideShown and so on. Each value is a compile-time constant, so
 * callers get the literal text itself.
 */
package model;

import android.support.annotation.Keep;

@Keep
public class StoroKey {
    public class AppKey {
        /**
         * The values are matched as exact strings, so case matters, and changing one makes every
         * lookup use a different key.
         */
        public static final String firstOpenAppTime = "FIRST_OPEN_APP_TIME";
        public static final String openAppCount = "COUNT_OPEN_APP";
        public static final String cacheIndexVideoTab = "CACHE_INDEX_VIDEO_TAB";
        public static final String deeplinkListTab = "deeplink_list_tab";
    }

    public class OneSignalKey {
        public final static String oneSignalIdList = "ONESIGNAL_ID_LIST";
    }

    /**
     * Each GuideKey value names a separate guide flag; adding a guide means adding a key whose
     * string no other key already uses.
     */
    public class GuideKey {
        public static final String focusGuideShown = "HAD_SHOW_FOCUS_GUIDE";
        public static final String videoIndexGuideShown = "HAD_SHOW_VIDEO_INDEX_GUIDE";
        public static final String otherUserGuideShown = "HAD_SHOW_OTHER_USER_GUIDE";
        public static final String recommendFocusGuideShown = "HAD_SHOW_RECOMMEND_FOCU_GUIDE";
        public static final String swipeLeftShown = "HAD_SHOW_SWIPE_LEFT";
        public static final String videoSlidingGuide = "VIDEO_SLIDING_GUIDE";
        public static final String videoDoubleLikeGuide = "VIDEO_DOUBLE_LIKE_GUIDE";
    }
}
