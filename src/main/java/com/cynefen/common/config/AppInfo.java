package com.cynefen.common.config;

/**
 * The client fields that ApiClient sends as headers.
 */
public class AppInfo {
    public String osVersion;
    public String deviceModel;
    public String mobileType;
    public String language;
    public String sdkVersion;
    public String pid;
    public String versionCode;
    public String channel;
}
