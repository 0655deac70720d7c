/*
 * Gson model of device and request details. Each private field maps to the JSON key in its
 * @SerializedName and has a getter and setter. No field uses @Expose, so Gson with default
 * settings reads and writes them all. The class only stores values: callers fill identifiers,
 * network, location and ad fields before serialization, and no field is derived from another here.
 */
package com.cynefen.news.netsdk.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {


    /**
     * The JSON key "id" fills recordId, so the Java name and the wire name differ.
     */
    @SerializedName("id")
    private String recordId;

    /**
     * Reached through getAdid and setAdid, whose casing differs from the field name.
     */
    @SerializedName("adid")
    private String adId;

    @SerializedName("android_id")
    private String androidId;

    /**
     * Only stored here; this class does no hashing, so the caller supplies both sha1_ values
     * itself.
     */
    @SerializedName("sha1_android_id")
    private String sha1AndroidId;

    @SerializedName("advertising_id")
    private String advertisingId;

    @SerializedName("sha1_advertising_id")
    private String sha1AdvertisingId;

    /**
     * pid, eventName and position are ints, so they serialize as 0 when never set.
     */
    @SerializedName("pid")
    private int pid;

    @SerializedName("event_name")
    private int eventName;

    @SerializedName("imei")
    private String imei;

    @SerializedName("device_ip")
    private String deviceIp;

    @SerializedName("device_ua")
    private String deviceUa;

    @SerializedName("bid_type")
    private String bidType;

    /**
     * Sent under the short key "sv".
     */
    @SerializedName("sv")
    private String sdkVersion;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("country")
    private String country;

    /**
     * Latitude and longitude are kept as strings, so their text format is whatever the caller
     * sets.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("device_os_version")
    private String deviceOsVersion;

    @SerializedName("device_vendor")
    private String deviceVendor;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("device_connection")
    private String deviceConnection;

    /**
     * Starts at 1 from the field initializer. Because the class has a no-argument constructor,
     * Gson keeps that value when parsed JSON lacks platform; setPlatform can change it.
     */
    @SerializedName("platform")
    private int platform = 1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Declared after its accessors; placement does not affect its mapping to "position".
     */
    @SerializedName("position")
    private int position;

    public String getSha1AndroidId() {
        return sha1AndroidId;
    }

    public void setSha1AndroidId(String sha1AndroidId) {
        this.sha1AndroidId = sha1AndroidId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * A free-form string, null unless set or parsed.
     */
    @SerializedName("sex")
    private String sex;

    public String getSha1AdvertisingId() {
        return sha1AdvertisingId;
    }

    public void setSha1AdvertisingId(String sha1AdvertisingId) {
        this.sha1AdvertisingId = sha1AdvertisingId;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getAdid() {
        return adId;
    }

    public void setAdid(String adid) {
        this.adId = adid;
    }

    public void setEventName(int eventName) {
        this.eventName = eventName;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceUa() {
        return deviceUa;
    }

    public void setDeviceUa(String deviceUa) {
        this.deviceUa = deviceUa;
    }

    public String getBidType() {
        return bidType;
    }

    public void setBidType(String bidType) {
        this.bidType = bidType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getDeviceVendor() {
        return deviceVendor;
    }

    public void setDeviceVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceConnection() {
        return deviceConnection;
    }

    public void setDeviceConnection(String deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    public int getPlatform() {
        return platform;
    }


    public void setSex(String sex){
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public int getPid() {
        return pid;
    }

    public int getEventName() {
        return eventName;
    }
}
