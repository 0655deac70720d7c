/*
 * An ad entry that Gson fills from the JSON keys in @SerializedName and that Android can pass
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: id, name, icon URL, title, download URL, type, source type, origin ad
 * ID. A Parcel is read by position, and this order differs from the declaration order, which Gson
 * ignores.
 */
package com.cynefen.news.netsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdItem implements Parcelable{
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("title")
    private String title;

    /**
     * sourceType and type stay 0 when their keys are missing, since ints cannot be null.
     */
    @SerializedName("source_type")
    private int sourceType;

    public String getOriginAdId() {
        return originAdId;
    }

    public void setOriginAdId(String originAdId) {
        this.originAdId = originAdId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Declared after its accessors; it still maps to origin_ad_id.
     */
    @SerializedName("origin_ad_id")
    private String originAdId;


    @SerializedName("download_url")
    private String downloadUrl;

    @SerializedName("type")
    private int type;

    /**
     * Called by CREATOR. Reading in any sequence other than the one in writeToParcel would shift
     * every later value into the wrong field.
     */
    protected AdItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        downloadUrl = in.readString();
        type = in.readInt();
        sourceType = in.readInt();
        originAdId = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Android calls this to rebuild AdItem objects and arrays from a Parcel.
     */
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(iconUrl);
        parcel.writeString(title);
        parcel.writeString(downloadUrl);
        parcel.writeInt(type);
        parcel.writeInt(sourceType);
        parcel.writeString(originAdId);
    }


}
