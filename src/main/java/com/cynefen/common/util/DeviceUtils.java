/*
 * Gathers identifiers and properties of the device, the app and the active network.
 * buildDeviceInfo turns them into a slash-and-semicolon info string, and buildRequestModel turns
 * them into a DeviceInfo request model. A persistent id comes from getUdid, which keeps one value
 * in a file on external storage and in the SharedPreferences file "netSdk"; getDeviceUid uses it
 * only when the Android ID is empty. Hex digests come from md5 and from sha1 with toHex. The
 * remaining methods are standalone helpers for URL encoding, IP and live-id parsing, escape
 * checks, asset reading, HTTP error parsing and screen size.
 */
package com.cynefen.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cynefen.common.config.AppConfig;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.news.netsdk.model.DeviceInfo;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.StringUtils;
import com.cynefen.utils.SystemInfo;
import com.cynefen.utils.storage.PreferenceHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public class DeviceUtils {


    /**
     * Joins the type name to the version name at the start of buildDeviceInfo's string.
     */
    private static final String pathSeparator = "/";

    /**
     * Builds "<type name>/<version name>(key/value;key/value;...)" with the keys device_id,
     * network, channel, pid, version, device_platform, device_type, device_brand, os_api,
     * os_version, country, resolution, dpi and uuid. The uuid value comes from getUdid, which may
     * create a directory and a file on external storage, and device_id may call getUdid a second
     * time.
     */
    public static String buildDeviceInfo() {
        return AppConfig.getInstance().getTypeName() + pathSeparator + getAppVersionName(AppContext.getContext()) + "(device_id/" + getDeviceUid(AppContext.getContext()) + ";network/"
                + SystemInfo.getNetworkTypeName(AppContext.getContext()) + ";channel/" + AppConfig.getInstance().getChannelName() + ";pid/" + AppConfig.getInstance().getStatusCode() + ";version/" + getAppVersionName
                (AppContext.getContext()) + ";device_platform/" + "android" + ";device_type/" + Build.MODEL + ";device_brand/" + Build.BRAND + ";os_api/" + Build.VERSION.SDK_INT
                + ";os_version/" + Build.VERSION.RELEASE + ";country/" + AppConfig.getInstance().getCountryCode(AppContext.getContext()) + ";resolution/" + DisplayUtils
                .getScreenResolution() + ";dpi/" + DisplayUtils.getScreenDensityDpi() + ";uuid/" + getUdid(AppContext.getContext()) + ")";
    }

    /**
     * Tries the Android ID first; getUdid runs only when StringUtils.isEmpty reports that ID
     * empty.
     */
    public static String getDeviceUid(Context context) {
        String deviceUid = getAndroidId(context);
        if (StringUtils.isEmpty(deviceUid)) {
            deviceUid = getUdid(context);
        }
        return deviceUid;
    }

    /**
     * Concatenates three ids and returns their md5. String concatenation renders a null part as
     * the text "null", so the joined string is never null.
     */
    public static String getDeviceSignature(Context context) {
        String str = SystemInfo.getDeviceId(context) + SystemInfo.getAndroidId(context) + SystemInfo.getAdvertisingId(context);
        if (str != null) {
            str = md5(str);
        }
        return str;
    }

    /**
     * Returns 32 lowercase hex digits, taking the input bytes from the platform default charset.
     * Empty or null input, and any exception, give "" instead of a digest.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = str.getBytes();
            digest = instance.digest(digest);
            str = "";
            for (byte b : digest) {
                // Masking with 255 maps the signed byte to 0..255, and single digits are padded:
                // byte -1 gives 255, "ff"; byte 10 gives "a", padded to "0a".
                String toHexString = Integer.toHexString(b & 255);
                if (toHexString.length() == 1) {
                    toHexString = "0" + toHexString;
                }
                str = str + toHexString;
            }
            return str;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    /**
     * Plain concatenation with no separator and no hashing. getImei never contributes null, but a
     * null Android ID would appear as the text "null".
     */
    public static String getCombinedDeviceIds(Context context) {
        return getImei(context) + getAndroidId(context) + getAdvertisingId(context);
    }

    /**
     * Fills a DeviceInfo from the getters below plus the arguments. The device IP may be null when
     * getLocalIpAddress finds nothing.
     */
    public static DeviceInfo buildRequestModel(Context context, int eventName, String countryCode, String recordId,
                                               String adsId, String adsAndroidId, String sdkVersion, int position) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(getImei(context));
        deviceInfo.setAdid(adsId);
        deviceInfo.setAndroidId(getAndroidId(context));
        deviceInfo.setDeviceIp(getLocalIpAddress(context));
        deviceInfo.setDeviceUa(getUserAgent());
        deviceInfo.setRecordId(recordId);
        deviceInfo.setCountry(countryCode);
        deviceInfo.setDeviceOsVersion(getOsVersion());
        deviceInfo.setDeviceVendor(getBrand());
        deviceInfo.setDeviceModel(getModel());
        deviceInfo.setDeviceConnection(getNetworkType(context));
        deviceInfo.setPid(AppConfig.getInstance().getStatusCode());
        deviceInfo.setSex("0");
        // A double becomes text by concatenation, so 0.0 gives "0.0".
        deviceInfo.setLatitude("" + latitude);
        deviceInfo.setLongitude("" + longitude);
        deviceInfo.setAppName(getAppName(context));
        deviceInfo.setEventName(eventName);
        deviceInfo.setAdvertisingId(adsId);
        deviceInfo.setSha1AndroidId(adsAndroidId);
        deviceInfo.setSha1AdvertisingId(getHashedAndroidId(context));
        deviceInfo.setPosition(position);
        // The sdk version is set from the app's versionName only when package info is found;
        // otherwise the DeviceInfo keeps its own default.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            deviceInfo.setSdkVersion(packageInfo.versionName);
        }
        return deviceInfo;
    }

    /**
     * Resolves the manifest label through its resource id. A NameNotFoundException gives null, and
     * only that exception is caught, so a failure inside getString reaches the caller.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }


    /**
     * Decodes the default-charset bytes as UTF-8, then form-encodes the result as UTF-8, so "a
     * b&c" becomes "a+b%26c". Null or empty input gives "", and an encoding failure also leaves
     * "".
     */
    public static String urlEncode(String str) {
        if (str == null || "".equals(str)) {
            return "";
        }
        String content = "";
        try {
            content = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return content;
    }


    /**
     * Read by buildRequestModel. Both fields start at 0.0 and are public mutable statics, so 0.0
     * is what gets sent unless they are assigned.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static String falaVideoPath = "/falaVideo";

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            // An unknown package gives "" rather than null, so buildDeviceInfo still has a string
            // to join.
            return "";
        }
    }

    /**
     * getAdvertisingIdInfo blocks and throws when called on the main thread; the catch turns that,
     * and any other failure, into "".
     */
    public static String getAdvertisingId(Context context) {
        String id = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = info.getId();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return id;
    }

    /**
     * "android_id" is the Settings.Secure key for the Android ID. An exception gives "", while a
     * missing setting can still yield null.
     */
    public static String getAndroidId(Context context) {
        String cpuInfo = "";
        try {
            cpuInfo = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cpuInfo;
    }

    /**
     * Returns the SHA-1 hex of the Android ID, 40 characters long. A null ID makes sha1 return "",
     * and any exception also yields "".
     */
    public static String getHashedAndroidId(Context context) {
        String mac = "";
        try {
            String androidId = getAndroidId(context);
            mac = sha1(androidId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return mac;
    }

    /**
     * SHA1算法
     */
    public static String sha1(String inputStr) {
        // Unlike md5, an empty string is hashed rather than mapped to ""; only null gives "". If
        // the SHA-1 algorithm lookup fails, outputStr stays null and so does the result.
        if (null == inputStr) {
            return "";
        }
        MessageDigest md = null;
        String outputStr = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            byte[] byteDigest = md.digest(inputStr.getBytes());
            outputStr = toHex(byteDigest);
        } catch (NoSuchAlgorithmException nsae) {
        }
        return outputStr;
    }

    /**
     * Uses the same two-digit formatting as md5: {0x0f, (byte) 0xA0} gives "0fa0", and an empty
     * array gives "". The buffer must not be null.
     */
    public static String toHex(byte[] buffer) {
        String s = "";
        String s2 = "";
        for (int n = 0; n < buffer.length; n++) {
            s = Integer.toHexString(buffer[n] & 0xFF);
            s2 += (s.length() == 1) ? "0" + s : s;
        }
        return s2;
    }

    public static String getUserAgent() {
        // System.getProperty returns null when "http.agent" is unset.
        return System.getProperty("http.agent");
    }


    /**
     * Returns null on any failure; buildRequestModel checks for that null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns "1" for Wi-Fi and "2" for every mobile subtype, since each branch below assigns "2".
     * Returns "3" both when there is no active network and for any other connection type.
     */
    public static String getNetworkType(Context mContext) {
        String netType = "3";
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "1";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "2";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "2";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !telephonyManager.isNetworkRoaming()) {
                netType = "2";
            } else {
                netType = "2";
            }
        }
        return netType;
    }

    public static String getImei(Context context) {
        // A stored preference id wins. TelephonyManager is asked only when that id is empty, and
        // its answer is not written back to preferences.
        String deviceId = PreferenceHelper.getString(context, PreferenceHelper.deviceIdKey, "");
        try {
            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
        }

        // Any exception, such as a SecurityException for a missing permission, has already been
        // swallowed above, and a null id ends here as "".
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备SDK版本号
     * {@link android.os.Build.VERSION_CODES}
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统的版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the id of the current process, the kind of value getProcessName matches against.
     */
    public static int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * Finds the running process with the given pid, then looks its name up as a package name. When
     * that lookup throws, as it does for a process whose name is not a package name, the exception
     * is caught, the loop continues and the method ends with null.
     */
    public static String getProcessName(Context ctx, int pid) {
        for (ActivityManager.RunningAppProcessInfo procInfo : ((ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) {
            try {
                if (procInfo.pid == pid) {
                    PackageManager pkgManager = ctx.getPackageManager();
                    ApplicationInfo appInfo = pkgManager.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA);
                    pkgManager.getApplicationLabel(appInfo);
                    return procInfo.processName;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 获取设备的local address
     */
    public static String getLocalIpAddress(Context context) {
        // Returns null unless a network is active and connected. On mobile it returns the first
        // non-loopback IPv4 address across all interfaces; on Wi-Fi it converts WifiInfo's int
        // address. Other network types, or a SocketException, end with null.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                         en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                             enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                int ipAddress = info.getIpAddress();
                String ip = intToIp(ipAddress);
                return ip;
            }
        }
        return null;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }


    /**
     * Each entry is two characters, a backslash followed by a letter, not a control character.
     * containsEscapeSequence therefore flags the typed text \n but not a real newline.
     */
    public static final String[] escapeSequences = {"\\r", "\\n", "\\t", "\\f", "\\b"};


    /**
     * Lowercases the whole URL, takes what follows the first "/live/", and stops at the first '?'
     * or '.': "/Live/AbC.m3u8?t=1" gives "abc". A URL with no "/live/" gives null. "/live/?x"
     * gives "" because split keeps a leading empty part, and '/' is not a stop, so "/live/a/b"
     * gives "a/b".
     */
    public static String extractLiveId(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }

        url = url.toLowerCase();
        String liveId = null;
        String liveSeg = "/live/";
        int idx = url.indexOf(liveSeg);
        if (idx == -1) {
            return null;
        }

        String rest = url.substring(idx + liveSeg.length());
        String[] parts = rest.split("[?.]");
        if (parts.length > 0) {
            liveId = parts[0];
        }

        return liveId;
    }

    /**
     * Returns "" instead of null when external storage is not mounted.
     */
    public static String getSdCardRoot() {
        Log.d("UpdateApp", "获取手机SD卡的根路径.");
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            Log.e("ERROR!!!", "SDCard 不存在！");
            return "";
        }
    }

    /**
     * 获取设备唯一标识，优先使用存储卡中ids.txt保存的id，其次使用SharedPreferences中的udid
     */
    public static String getUdid(Context context) {
        String stringFromFile = null;
        SharedPreferences p = context.getSharedPreferences("netSdk", Context.MODE_PRIVATE);
        // Read before the file is checked so this value can be copied into an empty file below.
        String cstid = p.getString("udid", "");
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是能够储存文件
                String FILENAME = "ids.txt";// 创建保存文件
                String path = Environment.getExternalStorageDirectory() + "/data/id";
                File parent = new File(path);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                File file = new File(path, FILENAME);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        // The buffer is sized from available() and filled by a single read. The
                        // content may end with the newline written below, which the final trim
                        // removes.
                        int length = fis.available();
                        byte[] buffer = new byte[length];
                        fis.read(buffer);
                        stringFromFile = new String(buffer);
                    } finally {
                        fis.close();
                    }
                } else {
                    file.createNewFile();
                    stringFromFile = "";
                }
                //文件中的id为空则存储当前uuid，不为空则使用文件中的id
                if (stringFromFile == null || "".equals(stringFromFile.trim())) {
                    if (cstid == null || "".equals(cstid.trim())) {
                        // A UUID made here goes only into the file, without the "ff-" prefix and
                        // without being saved to preferences.
                        cstid = UUID.randomUUID().toString();
                    }
                    // false truncates the file, so it ends up holding exactly this id and a
                    // newline.
                    FileWriter fw = new FileWriter(file, false);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(cstid);
                    bw.newLine();
                    bw.close();
                    fw.close();
                } else {
                    cstid = stringFromFile;
                }
            }
        } catch (IOException e) {
            // An IOException, for example when the directory or file cannot be created, is
            // swallowed, and the preference fallback below decides the result.
            ThrowableExtension.printStackTrace(e);
        }
        //如果存储卡里面的ID为空的话，使用存储在sp中的udid
        if (cstid == null || "".equals(cstid.trim())) {
            cstid = p.getString("udid", "");
            // Example: with storage unmounted and no stored udid, "ff-" plus a new UUID is saved
            // and returned. A later call with storage mounted and an empty ids.txt copies that
            // same value into the file, so both stores agree.
            if ("".equals(cstid)) {
                cstid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = p.edit();
                cstid = "ff" + "-" + cstid;
                editor.putString("udid", cstid);
                editor.commit();
            }
        }
        return cstid.trim();
    }

    /**
     * Returns the width in pixels from the default display's metrics; getScreenHeight reads
     * heightPixels the same way.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 检验输入的字符串是否包含字符串中的转意字符
     *
     * @return 如果为空或含有特殊转义字符，返回true，否则返回false
     */
    public static boolean containsEscapeSequence(final String input) {
        if (!TextUtils.isEmpty(input)) {
            for (String item : escapeSequences) {
                // Uses plain substring matching, and the first hit returns true.
                if (input.contains(item)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

 

    /**
     * 从服务器返回的错误响应中解析meta里的message提示信息
     *
     * @return 返回错误信息
     */
    public static String getErrorMessage(Throwable throwable) {
        // Works only for an HttpException whose error body is JSON holding a "meta" object.
        // Anything else, including a non-object "meta" or another Throwable type, throws inside
        // the try and leaves "". For {"meta":{"message":"Not allowed"}} the result is "Not
        // allowed". string() consumes the error body, so it can be read only once.
        String errMsg = "";
        try {
            String jsonStr = ((HttpException) throwable).response().errorBody().string();
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject mWrapper = (JSONObject) jsonObject.opt("meta");
            errMsg = mWrapper.optString("message");
        } catch (Exception e) {

        }
        return errMsg;
    }

    /**
     * Joins lines with no separator, so line breaks vanish: the lines "a", "  // x", "b" give
     * "ab". Only whole lines whose first non-space text is // are dropped; a trailing // comment
     * stays. The reader uses the platform default charset, and any failure gives null.
     */
    public static String readAssetText(final Context context, final String assertFileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assertFileName);

            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            StringBuilder text = new StringBuilder();
            while (true) {
                line = bf.readLine();

                // 跳过以//开头的注释行
                if (line != null && !line.matches("^\\s*\\/\\/.*")) {
                    text.append(line);
                }

                if (line == null) {
                    break;
                }
            }
            bf.close();
            inputStream.close();

            return text.toString();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            // Closes the stream again here so it is also closed when an exception skips the closes
            // above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
