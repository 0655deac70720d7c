package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the app tells the server of the device when a session starts.
 */
public class SessionInfo {
    @SerializedName("channel_name")
    public String channelName;
    @SerializedName("android_id")
    public String androidId;
    @SerializedName("carrier_name")
    public String carrierName;
    @SerializedName("device_brand")
    public String deviceBrand;
    @SerializedName("device_model")
    public String deviceModel;
    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("device_version")
    public String deviceVersion;
    @SerializedName("device_os_api")
    public String deviceOsApi;
    @SerializedName("dpi")
    public String dpi;
    @SerializedName("google_ad_id")
    public String googleAdId;
    @SerializedName("imei")
    public String imei;
    @SerializedName("language_type")
    public String languageType;
    @SerializedName("lat")
    public String lat;
    @SerializedName("lon")
    public String lon;
    @SerializedName("network")
    public String network;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("telphone")
    public String telphone;
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("wifi_ssid")
    public String wifiSsid;
    @SerializedName("push_id")
    public String pushId;
}
