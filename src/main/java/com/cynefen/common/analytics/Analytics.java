/*
 * Singleton hub that holds shared event-code and parameter-key strings and passes analytics calls
 * on to Firebase, Facebook's AppEventsLogger, Google Analytics, Kochava and Countly. The init
 * methods fill the tracker fields, which start null. logEvent, logEventParam and logEventParams
 * check firebaseAnalytics and silently drop calls made before initFirebase instead of queueing
 * them. Events with several typed params go through newEvent, whose EventBuilder later calls back
 * into logEventBundle and records to Countly itself. Errors are flattened into one line of stack
 * frames and sent to Countly through reportError, which catches and prints any Exception.
 */
package com.cynefen.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.cynefen.common.config.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Single-constant enum, so INSTANCE is the one shared object and its tracker fields are shared by
 * every caller.
 */
public enum Analytics {
    // 初始化枚举
    INSTANCE;

    /*=======================================  公共字段  ==========================================*/
    public static final String CODE_01_A = "01";
    /**
     * Many codes repeat a value under different names (CODE_01_A, CODE_01_C, CODE_01_I and
     * CODE_01_X are all "01"), so a logged value alone cannot tell which constant produced it.
     */
    public static final String CODE_02_B = "02";
    public static final String CODE_01_C = "01";
    public static final String CODE_02_D = "02";
    public static final String CODE_03_E = "03";
    public static final String CODE_0_F = "0";
    public static final String CODE_1_G = "1";
    public static final String CODE_2_H = "2";
    public static final String CODE_01_I = "01";
    public static final String CODE_02_J = "02";
    public static final String CODE_03_K = "03";
    public static final String CODE_1_L = "1";
    public static final String CODE_1_M = "1";
    public static final String CODE_6_N = "6";
    public static final String CODE_8_O = "8";
    public static final String CODE_9_P = "9";
    public static final String CODE_3_Q = "3";
    public static final String CODE_2_R = "2";
    public static final String CODE_2_S = "2";
    public static final String CODE_3_T = "3";
    public static final String CODE_3_U = "3";
    public static final String CODE_4_V = "4";
    public static final String CODE_4_W = "4";
    public static final String CODE_01_X = "01";
    public static final String CODE_02_Y = "02";
    public static final String CODE_5_Z = "5";

    public static final String CODE_12_AA = "12";
    public static final String CODE_13_AB = "13";
    public static final String CODE_14_AC = "14";
    public static final String CODE_15_AD = "15";

    /**
     * Seven-digit codes kept as strings; compare them with equals, since "1030112" is a String and
     * never equals the number 1030112.
     */
    public static final String CODE_1030112_AE = "1030112";
    public static final String CODE_1030111_AF = "1030111";
    public static final String CODE_1030114_AG = "1030114";
    public static final String CODE_1030451_AH = "1030451";
    public static final String CODE_1030452_AI = "1030452";
    public static final String CODE_1030453_AJ = "1030453";
    public static final String CODE_1030454_AK = "1030454";
    public static final String CODE_1030455_AL = "1030455";
    public static final String CODE_1030142_AM = "1030142";
    public static final String CODE_1030143_AN = "1030143";



    /**
     * Parameter key names; unlike the codes, every value in this group is distinct.
     */
    public static final String GROUP_KEY = "group";
    public static final String APP_ID_KEY = "x_app_id";
    public static final String PLATFORM_KEY = "x_platform";
    public static final String APP_VERSION_KEY = "x_app_version";
    public static final String CHANNEL_KEY = "x_channel";
    public static final String ACCEPT_LANGUAGE_KEY = "accept_language";
    public static final String MODEL_KEY = "model";
    public static final String OS_KEY = "os";
    public static final String RESOLUTION_KEY = "resolution";
    public static final String COUNTRY_KEY = "x_country";
    public static final String NETWORK_KEY = "network";                      //网络
    public static final String GENDER_KEY = "gender";                        //性别

    /**
     * A second code series that repeats values again: CODE_6_AA, CODE_6_AB and CODE_6_AJ are all
     * "6", as is CODE_6_N above.
     */
    public static final String CODE_6_AA = "6";
    public static final String CODE_6_AB = "6";
    public static final String CODE_7_AC = "7";
    public static final String CODE_7_AD = "7";
    public static final String CODE_8_AE = "8";
    public static final String CODE_1_AF = "1";
    public static final String CODE_2_AG = "2";
    public static final String CODE_4_AH = "4";
    public static final String CODE_5_AI = "5";
    public static final String CODE_6_AJ = "6";
    public static final String CODE_7_AK = "7";
    public static final String CODE_8_AL = "8";
    public static final String CODE_9_AM = "9";
    public static final String CODE_9_AN = "9";
    /**
     * Zero-padded codes from "00" to "11"; as strings, "01" here and "1" in CODE_1_G are different
     * values.
     */
    public static final String CODE_00_AO = "00";
    public static final String CODE_01_AP = "01";
    public static final String CODE_02_AQ = "02";
    public static final String CODE_03_AR = "03";
    public static final String CODE_04_AS = "04";
    public static final String CODE_05_AT = "05";
    public static final String CODE_06_AU = "06";
    public static final String CODE_07_AV = "07";
    public static final String CODE_08_AW = "08";
    public static final String CODE_09_AX = "09";
    public static final String CODE_10_AY = "10";
    public static final String CODE_11_AZ = "11";
    public static final String CODE_03_B = "03";
    public static final String NATIONAL_KEY = "national";                     //用户国家/地区
    public static final String BIRTHDAY_KEY = "birthday";                     //生日
    public static final String LOGIN_TYPE_KEY = "login_type";                 //登录方式
    public static final String CODE_04_C = "04";
    public static final String CODE_06_D = "06";
    public static final String CODE_07_E = "07";
    public static final String CODE_08_F = "08";
    public static final String CODE_10_G = "10";
    public static final String CODE_11_H = "11";
    /**
     * Error type names; when one is passed as errorType to reportError or logError, that string
     * becomes the Countly event key.
     */
    public static final String ERROR_NET_KEY = "error_net";                       //网络错误
    public static final String ERROR_OTHER_KEY = "error_other";                   //其他错误
    public static final String ERROR_REFRESH_NET_KEY = "error_refresh_net";       //下拉刷新网络错误
    public static final String ERROR_LOADMORE_NET_KEY = "error_loadmore_net";     //加载更多网络错误
    public static final String ERROR_GETMENU_NET_KEY = "error_getmenu_net";       //获取菜单网络错误

    //kochava event name
    public static final String KOCHAVA_LIST_PLAY_EVENT = "kochava_list_play";
    public static final String KOCHAVA_DETAIL_PLAY_EVENT = "kochava_detail_play";

    /**
     * Permission actions come in threes: a request plus its _SUCCESS and _FAILURE outcomes. Each
     * value is the constant name without the _ACTION suffix.
     */
    public static final String REQUEST_PERMISSION_PHONE_ACTION = "REQUEST_PERMISSION_PHONE";
    public static final String REQUEST_PERMISSION_PHONE_SUCCESS_ACTION = "REQUEST_PERMISSION_PHONE_SUCCESS";
    public static final String REQUEST_PERMISSION_PHONE_FAILURE_ACTION = "REQUEST_PERMISSION_PHONE_FAILURE";
    public static final String REQUEST_PERMISSION_SDCARD_ACTION = "REQUEST_PERMISSION_SDCARD";
    public static final String REQUEST_PERMISSION_SDCARD_SUCCESS_ACTION = "REQUEST_PERMISSION_SDCARD_SUCCESS";
    public static final String REQUEST_PERMISSION_SDCARD_FAILURE_ACTION = "REQUEST_PERMISSION_SDCARD_FAILURE";

    /**
     * Set only by initGoogleAnalytics; stays null if that is never called or newTracker throws.
     */
    private com.google.android.gms.analytics.Tracker googleTracker;

    /**
     * Set by initFirebase and null before that; the Firebase-only log methods test it to skip
     * logging.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Created in initFirebase after the Firebase setup, so an exception there leaves this null as
     * well.
     */
    private AppEventsLogger facebookLogger;

    /**
     * resId names a Google Analytics tracker configuration resource. Any exception is printed and
     * swallowed, so googleTracker keeps its old value.
     */
    public void initGoogleAnalytics(Context context, int resId) {
        try {
            googleTracker = GoogleAnalytics.getInstance(context).newTracker(resId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * fire log event
     */
    public void logEventBundle(String eventName, Bundle bundle) {
        if (googleTracker != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }

        // Facebook gets the same bundle whenever initFirebase has created its logger.
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName, bundle);
        }
    }

    /**
     * Must run before logging for events to reach Firebase or Facebook. The channel user property
     * is set here from channelId.
     */
    public void initFirebase(Context context, String channelId) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty("channel", channelId);
            facebookLogger = AppEventsLogger.newLogger(context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Firebase is skipped until it is initialised, and Facebook until its SDK is set up (it throws
     * otherwise).
     */
    public void setUserProperty(String key, String value) {
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserProperty(key, value);

        //FACEBOOK 属性
        Bundle params = new Bundle();
        params.putString(key, value);
        // The completion callback is empty, so the outcome of the property update is never
        // checked.
        if (FacebookSdk.isInitialized()) AppEventsLogger.updateUserProperties(params, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
            }
        });
    }

    /**
     * Configures Kochava's static Tracker with the app GUID and a fixed log level. Nothing is
     * stored in this enum, and exceptions are printed and dropped.
     */
    public void initKochava(Context context, String id) {
        try {
            Tracker.configure(new Tracker.Configuration(context)
                    .setAppGuid(id)
                    .setLogLevel(3));
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Nothing is sent until send is called on the returned builder.
     */
    public EventBuilder newEvent(String eventName) {
        return new EventBuilder(this, eventName);
    }

    /**
     * Firebase only, with an empty bundle; Facebook and Countly never see these simple events.
     */
    public void logEvent(String eventName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Same Firebase-only path, with exactly one string param.
     */
    public void logEventParam(String eventName, String key, String value) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Each entry is copied with toString on its key and value, so a null key, a null value or a
     * null map throws NullPointerException. An empty map sends an event with no params.
     */
    public void logEventParams(String eventName, Map<String, String> map) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            Iterator iterHrefs = map.entrySet().iterator();
            while (iterHrefs.hasNext()) {
                Map.Entry entry = (Map.Entry) iterHrefs.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                bundle.putString(key.toString(), val.toString());
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Joins every stack frame, each followed by a space, then adds a space and e.toString(). For
     * example, frames A.f(A.java:1) and B.g(B.java:2) with an IOException give "A.f(A.java:1)
     * B.g(B.java:2)  java.io.IOException", with two spaces before the exception. Any Exception
     * thrown on the way, including one from a null e, is silently ignored.
     */
    public void logError(String errorType, Throwable e) {
        try {
            StackTraceElement[] fullStackTrace = e.getStackTrace();
            StringBuffer step = new StringBuffer();
            for (int i = 0; i < fullStackTrace.length; i++) {
                step.append(fullStackTrace[i]);
                step.append(" ");
            }
            INSTANCE.reportError(errorType, step.toString() + " " + e.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * Identical to the Throwable overload; Java picks this one for any Exception argument because
     * it is the more specific type.
     */
    public void logError(String errorType, Exception e) {
        try {
            StackTraceElement[] fullStackTrace = e.getStackTrace();
            StringBuffer step = new StringBuffer();
            for (int i = 0; i < fullStackTrace.length; i++) {
                step.append(fullStackTrace[i]);
                step.append(" ");
            }
            INSTANCE.reportError(errorType, step.toString() + " " + e.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * Records one Countly event named errorType with count 1 and a single "error" segment holding
     * the text. Countly exceptions are printed, not thrown.
     */
    public void reportError(String errorType, String error) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("error", error);
            Countly.sharedInstance().recordEvent(errorType, params, 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns CODE_N_V, "N", on either branch of isDefaultStatus.
     */
    public static String getDefaultCode() {
        if (AppConfig.getInstance().isDefaultStatus()) {
            return CODE_N_V;
        } else {
            return Analytics.CODE_N_V;
        }
    }

    /**
     * Declared below its use, which is fine: as a compile-time constant it is inlined where
     * getDefaultCode reads it.
     */
    public static final String CODE_N_V = "N";

    public static final String CODE_00_W = "00";
    public static final String CODE_00_X = "00";
    public static final String CODE_01_Y = "01";
    public static final String CODE_02_Z = "02";
}
