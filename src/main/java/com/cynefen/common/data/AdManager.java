/*
 * Fetches ad lists for a placement and reports ad clicks, both through the shared ApiClient
 * singleton. fetchAdList sends the position and the stored country code as query parameters and
 * passes the parsed list to the listener only when it holds items. reportAdClick builds a
 * device-info model on a new thread and posts it as JSON. Both methods lazily create the
 * LocationPrefs kept on the singleton. Failures at any step are only printed, so callers get no
 * error signal.
 */
package com.cynefen.common.data;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.cynefen.common.config.ApiConstants;
import com.cynefen.common.network.ApiClient;
import com.cynefen.common.util.DeviceUtils;
import com.cynefen.news.netsdk.model.AdItem;
import com.cynefen.news.netsdk.model.AdList;
import com.cynefen.news.netsdk.model.DeviceInfo;
import com.cynefen.utils.storage.LocationPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {

    /**
     * Created on the first call of either method with the context passed at that time; contexts
     * passed later are ignored.
     */
    private LocationPrefs locationPrefs;
    private Gson gson = new Gson();

    /**
     * Set to the click type just before each report and read by the background thread when it
     * builds the request model.
     */
    private int type;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return AdManagerHolder.instance;
    }


    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call, and JVM class initialisation creates it only once.
     */
    private static class AdManagerHolder {
        private static AdManager instance = new AdManager();
    }


    public interface AdListListener {
        public void onAdList(ArrayList<AdItem> adItems, String size, int interval);
    }

    /**
     * Always returns false; the result arrives only through the listener. The listener is not
     * called on a failed request, an empty list or a parse error.
     */
    public Boolean fetchAdList(final AdListListener listener,
                               final Context context, String position) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("position", position);
            if (locationPrefs == null) {
                locationPrefs = new LocationPrefs(context);
            }
            // An empty string is sent when no country code is stored.
            params.put("country", locationPrefs.getString("country_code", ""));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        Log.i("AD", "get ad list:" + "https://admob.appvendor.example/ad/adList");
        ApiClient.getInstance().get("https://admob.appvendor.example/ad/adList", params, new ApiClient.ResponseCallback() {
            @Override
            public boolean onResponse(int errcode, String errmsg, JSONObject dataObject) {
                try {
                    // On a transport failure ApiClient passes null data, so dataObject.toString()
                    // throws and the catch below swallows it.
                    AdList adList = gson.fromJson(dataObject.toString(), AdList.class);

                    if (adList != null && adList.getAdItems().size() > 0) {
                        listener.onAdList(adList.getAdItems(), adList.getSize(), adList.getIntervalTime());
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return false;
            }
        });
        return false;
    }


    public void reportAdClick(final Context context, final int adType, final String adId) {
        type = ApiConstants.AD_CLICK_TYPE;
        // The prefs read and request building run on a new plain thread for each click.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (locationPrefs == null) {
                        locationPrefs = new LocationPrefs(context);
                    }
                    DeviceInfo info = DeviceUtils.buildRequestModel(context, adType, locationPrefs.getString("country_code", ""), adId, ApiConstants.clientName,
                            ApiConstants.clientVersion, ApiConstants.clientId, type);
                    // The model is serialised with Gson and reparsed because ApiClient.post
                    // accepts only a JSONObject body.
                    String deviceInfo = gson.toJson(info);
                    JSONObject adClickBean = new JSONObject(deviceInfo);
                    ApiClient.getInstance().post("https://admob.appvendor.example/ad/click", adClickBean, new ApiClient.ResponseCallback() {
                        @Override
                        public boolean onResponse(int errcode, String errmsg, JSONObject dataObject) {
                            try {
                                Log.i("AD", "ad clicked succ " + errmsg);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }
}
