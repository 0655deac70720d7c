/*
 * Runs as a background IntentService that, when started with the location action and either
 * location permission, reads the device position from the network provider and stores it. A cached
 * last known fix is saved at once and handed to sendLocationBroadcast, which runs a JSON geocode
 * request whose results update the stored country code in LocationPrefs, ApiConfig and AppConfig.
 * Without a cached fix, a one-shot listener on its own HandlerThread waits for an update. It saves
 * that update, reverse-geocodes it with Geocoder and broadcasts a LocationInfo. It then
 * unregisters and quits the thread on that update or on any provider event.
 */
package com.cynefen.common.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.cynefen.common.bean.LocationInfo;
import com.cynefen.common.config.AppConfig;
import com.cynefen.common.network.ApiConfig;
import com.cynefen.common.util.DeviceUtils;
import com.cynefen.utils.storage.LocationPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LocationIntentService extends IntentService {

    /**
     * Only intents carrying this action do any work in onHandleIntent; startLocationService sets
     * it.
     */
    public static final String ACTION_LOCATION = "com.cynefen.common.onetoone.service.action.location";

    /**
     * Key under which onLocationChanged attaches the LocationInfo to the broadcast intent.
     */
    public static final String EXTRA_PARAM = "com.cynefen.common.onetoone.service.extra.param";

    /**
     * Action of the intents built in handleLocationAction, which receivers must register for.
     */
    public static final String ACTION_BROADCAST_LOCATION_CHANGED =
            "broadcast_location_changed";

    private static final String TAG = "LocationIntentService";

    /**
     * Receives the list built by fetchAddressFromNetwork, which is empty or partial when the
     * response is not usable; it is called on the requesting thread before the connection is
     * closed.
     */
    private interface AddressCallback {
        void onAddressesFound(List<Address> addresses);
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public LocationIntentService() {
        super("MyIntentService");
    }

    /**
     * Starts this service to perform action ACTION_LOCATION.
     */
    public static void startLocationService(Context context) {
        // Started intents are queued and handled one at a time on the worker thread, so repeated
        // calls run handleLocationAction in turn.
        Intent intent = new Intent(context, LocationIntentService.class);
        intent.setAction(ACTION_LOCATION);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any action other than ACTION_LOCATION is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOCATION.equals(action)) {
                handleLocationAction();
            }
        }
    }

    /**
     * Handle the location action in the provided background thread.
     */
    private void handleLocationAction() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Work proceeds only with a LocationManager and at least one of fine or coarse permission;
        // otherwise it only logs an error.
        if (locationManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Only the network provider's cached fix is read; a null result leads to the listener
            // path below.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            final LocationInfo locationInfo = new LocationInfo();
            if (location != null) {
                // Coordinates go to AppConfig as strings and to LocationPrefs under sp_latitude
                // and sp_longitude, the same keys the listener writes.
                AppConfig.getInstance().setExtras(location.getLatitude() + "", location.getLongitude() + "");
                LocationPrefs prefs = new LocationPrefs(getApplication());
                prefs.putString("sp_latitude", String.valueOf(location.getLatitude()));
                prefs.putString("sp_longitude", String.valueOf(location.getLongitude()));
            }

            if (location == null) {
                // The listener needs a Looper for its callbacks; the IntentService worker thread
                // has none, so a dedicated HandlerThread hosts it and outlives this method.
                final HandlerThread looperThread = new HandlerThread(TAG);
                looperThread.start();
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Reverse geocoding runs on the looper thread and blocks it until Geocoder
                        // returns.
                        Address address = getAddressFromLocation(LocationIntentService.this, location);
                        Intent intent = new Intent(ACTION_BROADCAST_LOCATION_CHANGED);
                        if (location != null) {
                            AppConfig.getInstance().setExtras(location.getLatitude() + "", location.getLongitude() + "");
                            LocationPrefs prefs = new LocationPrefs(getApplication());
                            prefs.putString("sp_latitude", String.valueOf(location.getLatitude()));
                            prefs.putString("sp_longitude", String.valueOf(location.getLongitude()));
                        }

                        // 定位失败
                        if (address == null) {
                            // When Geocoder finds no address, the network lookup runs instead and
                            // the request ends without an EXTRA_PARAM broadcast.
                            sendLocationBroadcast(intent, null, location);
                            locationManager.removeUpdates(this);
                            looperThread.quit();
                            return;
                        }
                        locationInfo.type = 0;
                        if (location != null) {
                            locationInfo.latitude = location.getLatitude();
                            locationInfo.longitude = location.getLongitude();
                        }
                        locationInfo.address = address;
                        // LocationInfo is sent as an intent extra, so it has to be Parcelable or
                        // Serializable.
                        intent.putExtra(EXTRA_PARAM, locationInfo);
                        sendBroadcast(intent);
                        // Removing updates and quitting the thread makes the request one-shot;
                        // quit drops pending messages, so no later callback runs.
                        locationManager.removeUpdates(this);
                        looperThread.quit();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        // A status or provider change also cancels the request without a result,
                        // so only a location update that arrives first is used.
                        locationManager.removeUpdates(this);
                        looperThread.quit();
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        locationManager.removeUpdates(this);
                        looperThread.quit();
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        locationManager.removeUpdates(this);
                        looperThread.quit();
                    }
                };
                try {
                    // Asks for updates at least 8000 ms apart with no minimum distance, delivered
                    // on the looper thread. If registration throws, for example a
                    // SecurityException, the thread is quit and nothing is sent.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 8000L, 0.0F, listener, looperThread.getLooper());
                } catch (Exception e) {
                    looperThread.quit();
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            } else {
                // 使用上一次的定位数据
                Address address = getAddressFromLocation(this, location);
                Intent intent = new Intent(ACTION_BROADCAST_LOCATION_CHANGED);
                sendLocationBroadcast(intent, address, location);
            }
        } else {
            Log.e("handleActionLocation", "check permission fail");
        }

    }

    /**
     * Asks Geocoder for at most one result and returns the first one. It returns null when the
     * list is empty or when the lookup throws IOException, such as when the geocoding backend is
     * unreachable.
     */
    private Address getAddressFromLocation(@NonNull Context context, Location location) {
        Geocoder geocoder = new Geocoder(context);
        Address result = null;
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Log.d("handleActionLocation", "getAddressFromLocation->lat:" + latitude + ", long:" + longitude);
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list.size() > 0) {
                result = list.get(0);
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    private void sendLocationBroadcast(Intent intent, Address address, Location location) {
        // Runs the network geocode synchronously on the calling thread. The callback body is
        // empty, so the lasting effect is the country code and coordinates stored by
        // fetchAddressFromNetwork.
        fetchAddressFromNetwork(location.getLatitude(), location.getLongitude(), 1, (addresses) -> {});
    }

    private void fetchAddressFromNetwork(double latitude, double longitude, int maxResults, AddressCallback callback) {
        // The base endpoint comes from the fala.geocode.url system property, with a built-in
        // default. %1$f and %2$f print six decimals under Locale.ENGLISH so the separator is a dot
        // on any device locale, e.g. 22.5 becomes 22.500000. The response language follows the
        // device default language.
        String url = String.format(Locale.ENGLISH,
                System.getProperty("fala.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=%1$f,%2$f&sensor=true&language="
                        + Locale.getDefault().getLanguage(), latitude, longitude);
        Log.e("handleActionLocation", "getFromLocationNet:" + url);
        ArrayList<Address> addresses = new ArrayList<Address>();

        HttpURLConnection urlConnection = null;
        URL urlObj;
        try {
            urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            // Only HTTP 200 is parsed; any other code leaves the list empty, but the callback
            // still runs.
            if (urlConnection.getResponseCode() == 200) {// 若相应码为200
                InputStream in = urlConnection.getInputStream(); // 从连接中读取流
                try {
                    String responseStrBuilder = readStream(in);
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(responseStrBuilder);
                    // Only an OK status, compared case-insensitively, is parsed. Errors are caught
                    // below, so any addresses added before an error still reach the callback.
                    if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                        Log.e("handleActionLocation", "status OK");
                        JSONArray results = jsonObject.getJSONArray("results");
                        JSONObject result;
                        // Country values carry over to later results that have no country component
                        String countryName = null;
                        String countryCode = null;

                        // One Address is built per result, in response order.
                        for (int i = 0; i < results.length(); i++) {
                            result = results.getJSONObject(i);
                            String fullAddress = result.getString("formatted_address");
                            JSONArray array = result.getJSONArray("address_components");
                            // Stop at the first component typed as country
                            components:
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject component = array.getJSONObject(j);
                                JSONArray mTypes = component.getJSONArray("types");
                                for (int k = 0; k < mTypes.length(); k++) {
                                    String type = mTypes.getString(k);
                                    if (type != null && type.equals("country")) {
                                        countryName = component.getString("long_name");
                                        countryCode = component.getString("short_name");
                                        break components;
                                    }
                                }
                            }
                            // These static fields receive the requested coordinates, not
                            // coordinates from the response, once per result.
                            DeviceUtils.latitude = latitude;
                            DeviceUtils.longitude = longitude;
                            LocationPrefs prefs = new LocationPrefs(this);
                            // Only a non-empty country code is stored and pushed to ApiConfig.
                            // AppConfig then takes whatever the prefs hold, so a response without
                            // any country keeps the previously stored code, or an empty string.
                            if (countryCode != null && !"".equals(countryCode)) {
                                prefs.putString("country_code", countryCode);
                                ApiConfig.setCountryCode(countryCode);
                            }
                            AppConfig.getInstance().setCountryCode(prefs.getString("country_code", ""));

                            // 填入Address资料
                            Address addr = new Address(Locale.ENGLISH);
                            addr.setAddressLine(0, fullAddress);// 这边的做法是以整个地址字串，当作地址资料
                            addr.setCountryCode(countryCode);// 短的国别
                            addr.setCountryName(countryName);// 长的国别
                            // The Address carries the query coordinates rather than the result's
                            // own location, and an empty admin area.
                            addr.setLatitude(latitude);
                            addr.setLongitude(longitude);
                            addr.setAdminArea("");
                            addresses.add(addr);
                        }
                    }
                } catch (Exception e) {
                    Log.e("handleActionLocation", e.toString());
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            // The callback also runs after a non-200 response or a caught parse error, but not
            // when opening the connection or reading the response code throws IOException.
            if(callback != null){
                callback.onAddressesFound(addresses);
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // Disconnect runs on every path, including after an IOException.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, closes it, and decodes the
     * bytes with the platform default charset.
     */
    private static String readStream(InputStream in) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count = 0;
        while ((count = in.read(buf)) != -1) {
            baos.write(buf, 0, count);
        }
        in.close();
        String resultStr = baos.toString();
        baos.close();
        return resultStr;
    }
}
