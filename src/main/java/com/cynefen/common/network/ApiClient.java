/*
 * Singleton wrapper over a Volley request queue that sends signed JSON GET and POST requests and
 * reports each outcome through ResponseCallback. init must be called before any request, because
 * error messages use the stored context and header building reads the stored LocationPrefs;
 * requests made before initQueue are dropped without any callback. Every request gets headers
 * built at send time: the bearer token, device identifiers, a timestamp and signature, the country
 * code and app info. A success is split into errcode, errmsg and data; a failure becomes a
 * localised message with errcode -1 and null data. All requests share one tag, so cancelAll stops
 * them together.
 */
package com.cynefen.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.i_2;
import com.android.volley.j_2;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.s;
import com.android.volley.t;
import com.android.volley.u;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynefen.common.R;
import com.cynefen.common.config.AppInfo;
import com.cynefen.common.util.DeviceUtils;
import com.cynefen.common.util.RequestSigner;
import com.cynefen.news.netsdk.common.DeviceIdUtils;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.SystemInfo;
import com.cynefen.utils.storage.LocationPrefs;

import i.a.a.b_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Serves both as the log tag and as the tag on every request, which cancelAll relies on.
     */
    private static final String TAG = "c";
    /**
     * Timeout per attempt in milliseconds, used by both retry policies below.
     */
    private static final int TIMEOUT_MS = 10000;
    private n requestQueue;
    private Context context;

    /**
     * Set by setUserToken and sent as a bearer header only when non-empty; it is separate from
     * ApiConfig's token.
     */
    private String token;

    private AppInfo appInfo;
    private LocationPrefs locationPrefs;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    /**
     * Must run before any request; the header builders call locationPrefs.getString directly.
     */
    public void init(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
        locationPrefs = new LocationPrefs(this.context);
    }

    /**
     * The type checks run in this order and the first match picks the message; any other error
     * gets the generic network message.
     */
    public String getErrorMessage(Object error) {
        b_2.e(TAG, error.toString());
        if (error instanceof t) {
            return context.getString(R.string.livelibs_msg_error_client_service);
        } else if (isServerError(error)) {
            return parseServerError(error);
        } else if (isNoNetworkError(error)) {
            return context.getString(R.string.livelibs_msg_error_no_network);
        } else {
            return context.getString(R.string.livelibs_msg_error_network);
        }
    }

    private static boolean isNoNetworkError(Object error) {
        return (error instanceof i_2);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof s) || (error instanceof com.android.volley.a_2);
    }

    /**
     * Casts the error to read its response; response.a is the status that is logged and switched
     * on, and response.b is the body.
     */
    private String parseServerError(Object error) {
        u volleyError = (u) error;
        j_2 response = volleyError.a;
        if (response != null) {
            b_2.d(TAG, "HTTP Req error, error code:" + response.a);
            // Example: status 422 with body {"error":"Invalid name"} returns "Invalid name"; a 404
            // body without an "error" key, or one that fails to parse, returns the error's own
            // message; status 500 returns the client-service string.
            switch (response.a) {
                case 401:
                case 404:
                case 422:
                    try {
                        Gson gson = new Gson();
                        Map<String, String> errors = gson.fromJson(new String(response.b),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        if (errors != null && errors.containsKey("error")) {
                            return errors.get("error");
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return volleyError.getMessage();
                default:
                    return context.getString(R.string.livelibs_msg_error_client_service);
            }
        } else {
            return context.getString(R.string.livelibs_msg_error_network);
        }
    }

    public void setUserToken(String token) {
        this.token = token;
    }

    /**
     * Until this runs requestQueue is null, and postJson and get build requests but never enqueue
     * them.
     */
    public void initQueue(Context context) {
        requestQueue = com.android.volley.toolbox.t.a(context, new SslHurlStack());
    }

    public void clearCache() {
        requestQueue.d().b();
    }

    public void cancelAll() {
        // Cancels every request carrying TAG, which is every request this class creates.
        requestQueue.a(TAG);
    }

    /**
     * Plain posts always get the retry policy.
     */
    public void post(String url, JSONObject requestJson, final ResponseCallback callback) {
        postJson(url, requestJson, callback, true);
    }

    /**
     * The first constructor argument is 1, the POST method as the log line states; the retry flag
     * controls only whether the policy below is set.
     */
    public void postJson(String url, JSONObject requestJson, final ResponseCallback callback, boolean retry) {
        b_2.b(TAG, String.format("{method=POST;url=%s;req=%s}", url,
                requestJson == null ? "" : requestJson.toString()));
        com.android.volley.toolbox.n request = new com.android.volley.toolbox.n(1, url, requestJson, new o.b_2<JSONObject>() {
            @Override
            public void a(JSONObject jsonObject) {
                try {
                    b_2.b("Response", jsonObject);
                    if (callback != null) {
                        callback.onResponse(
                                jsonObject.optInt("errcode"),
                                jsonObject.optString("errmsg"),
                                jsonObject.optJSONObject("data")
                        );
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, new o.a_2() {
            @Override
            public void a(u volleyError) {
                if (callback != null) {
                    callback.onResponse(
                            -1,
                            ApiClient.this.getErrorMessage(volleyError),
                            null
                    );
                }
            }
        }) {
            @Override
            public Map<String, String> k() throws com.android.volley.a_2 {
                Map<String, String> headers = new HashMap<>(16);
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }

                headers.put("udid", DeviceUtils.getUdid(ApiClient.this.context));
                headers.put("UniqueId", DeviceIdUtils.getDeviceId(ApiClient.this.context));
                headers.put("AndroidId", SystemInfo.getAndroidId(ApiClient.this.context));
                headers.put("TelephoneDeviceId", SystemInfo.getDeviceId(ApiClient.this.context));
                headers.put("AdId", SystemInfo.getAdvertisingId(ApiClient.this.context));

                // Creates the device id on first use and stores it in ApiConfig, so the OkHttp
                // interceptor there sends the same value.
                if (TextUtils.isEmpty(ApiConfig.getDeviceId())) {
                    ApiConfig.setDeviceId(AndroidUtils.getOrCreateDeviceId(ApiClient.this.context));
                }
                headers.put("DeviceID", ApiConfig.getDeviceId());
                headers.put("PlayerID", ApiConfig.getPlayerId());

                // The same timestamp is signed and sent as ts, so the two headers agree.
                String timestamp = RequestSigner.generateTimestamp();
                headers.put("sign", RequestSigner.sign(timestamp, ApiConfig.getDeviceId()));
                headers.put("ts", timestamp);

                headers.put("country-code", locationPrefs.getString("country_code", ""));

                if (appInfo != null) {
                    headers.put("osv", appInfo.osVersion);
                    headers.put("dm", appInfo.deviceModel);
                    headers.put("mt", appInfo.mobileType);
                    headers.put("lan", appInfo.language);
                    headers.put("sv", appInfo.sdkVersion);
                    headers.put("pid", appInfo.pid);
                    headers.put("vc", appInfo.versionCode);
                    headers.put("channel", appInfo.channel);
                }
                // the bearer token stays out of the log
                Map<String, String> loggedHeaders = new HashMap<>(headers);
                loggedHeaders.remove("Authorization");
                b_2.b(TAG, "headers=" + loggedHeaders);
                // The returned map still contains Authorization; only the logged copy drops it.
                return headers;
            }
        };

        // When retry is false no policy is set here.
        if (retry) {
            request.a(new com.android.volley.e_2(TIMEOUT_MS, 1, 1f));
        }
        request.setTag(TAG);
        // A missing queue drops the request silently; the callback is never called.
        if (requestQueue != null) {
            requestQueue.a(request);
        }
    }

    /**
     * The empty parameter map makes get send the bare URL without a query string.
     */
    public void getUserInfo(ResponseCallback callback) {
        get("https://live.appvendor.example/v1/live/user/userInfo", new HashMap<String, String>(16), callback);
    }

    public void getChatRoomList(ResponseCallback callback) {
        get("https://live.appvendor.example/v1/live/chatroom/chatRoomList", new HashMap<String, String>(16), callback);
    }

    public void reportChatRoom(ResponseCallback callback,
                               String identifier, String groupid, String content) {
        Map<String, String> requestMap = new HashMap<>(16);
        requestMap.put("identifier", identifier);
        requestMap.put("groupid", groupid);
        requestMap.put("content", content);
        // The three values are posted as one JSON object body through post, so the retry policy
        // applies.
        post("https://live.appvendor.example/v1/live/chatroom/chatRoomReport", new JSONObject(requestMap), callback);
    }

    /**
     * A null or empty map leaves the URL as is; otherwise RequestSigner builds the query string
     * that is appended after "?".
     */
    public void get(String url, final HashMap paramsMap, final ResponseCallback callback) {
        String requestUrl = url;
        if (paramsMap != null && paramsMap.size() != 0) {
            String queryString = RequestSigner.buildQueryString(paramsMap);
            requestUrl = requestUrl + "?" + queryString;
        }
        b_2.b("Get Request", requestUrl);
        // Method 0 with a null body; all data travels in the query string.
        com.android.volley.toolbox.n responseListener = new com.android.volley.toolbox.n(0, requestUrl, null,
                new o.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject jsonObject) {
                        try {
                            b_2.b("Get Response", jsonObject);
                            if (callback != null) {
                                callback.onResponse(
                                        jsonObject.optInt("errcode"),
                                        jsonObject.optString("errmsg"),
                                        jsonObject.optJSONObject("data")
                                );
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, new o.a_2() {
            @Override
            public void a(u volleyError) {
                if (callback != null) {
                    callback.onResponse(
                            -1,
                            ApiClient.this.getErrorMessage(volleyError),
                            null
                    );
                }
            }
        }) {
            @Override
            public Map<String, String> k() throws com.android.volley.a_2 {
                Map<String, String> headers = new HashMap<>(16);
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("udid", DeviceUtils.getUdid(ApiClient.this.context));
                headers.put("UniqueId", DeviceIdUtils.getDeviceId(ApiClient.this.context));
                headers.put("AndroidId", SystemInfo.getAndroidId(ApiClient.this.context));
                headers.put("TelephoneDeviceId", SystemInfo.getDeviceId(ApiClient.this.context));
                headers.put("AdId", SystemInfo.getAdvertisingId(ApiClient.this.context));
                // Same header set as postJson, including the country code read from the prefs at
                // send time.
                headers.put("country-code", locationPrefs.getString("country_code", ""));
                if (TextUtils.isEmpty(ApiConfig.getDeviceId())) {
                    ApiConfig.setDeviceId(AndroidUtils.getOrCreateDeviceId(ApiClient.this.context));
                }
                headers.put("DeviceID", ApiConfig.getDeviceId());
                headers.put("PlayerID", ApiConfig.getPlayerId());
                String timestamp = RequestSigner.generateTimestamp();
                headers.put("sign", RequestSigner.sign(timestamp, ApiConfig.getDeviceId()));
                headers.put("ts", timestamp);

                if (appInfo != null) {
                    headers.put("osv", appInfo.osVersion);
                    headers.put("dm", appInfo.deviceModel);
                    headers.put("mt", appInfo.mobileType);
                    headers.put("lan", appInfo.language);
                    headers.put("sv", appInfo.sdkVersion);
                    headers.put("pid", appInfo.pid);
                    headers.put("vc", appInfo.versionCode);
                    headers.put("channel", appInfo.channel);
                }
                // the bearer token stays out of the log
                Map<String, String> loggedHeaders = new HashMap<>(headers);
                loggedHeaders.remove("Authorization");
                b_2.e(TAG, "headers=" + loggedHeaders);
                return headers;
            }
        };
        // GET requests always get the retry policy, unlike postJson where it is optional.
        responseListener.a(new com.android.volley.e_2(TIMEOUT_MS, 1, 1f));
        responseListener.setTag(TAG);

        if (requestQueue != null) {
            requestQueue.a(responseListener);
        }
    }

    private static class ApiClientHolder {
        private static ApiClient instance = new ApiClient();
    }

    /**
     * Called on both success and failure; errcode -1 with null data marks a request that got no
     * usable response.
     */
    public interface ResponseCallback {

        /**
         * @param errcode error code
         * @param errmsg  error message
         * @param data    data object
         */
        boolean onResponse(int errcode, String errmsg, JSONObject data);

    }
}
