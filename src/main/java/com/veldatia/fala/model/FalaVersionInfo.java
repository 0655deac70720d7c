package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

/**
 * The newest version of the app, and the oldest that may still run (force_code).
 */
public class FalaVersionInfo {
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("force_code")
    public int forceCode;
    @SerializedName("version_name")
    public String versionName;
    @SerializedName("description")
    public String description;
    @SerializedName("link")
    public String link;
}
