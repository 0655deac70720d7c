/*
 * Gson model for an ad list response: the items, a size string and an interval time.
 */
package com.cynefen.news.netsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdList {
    @SerializedName("list")
    private ArrayList<AdItem> adItems;

    @SerializedName("size")
    private String size;

    /**
     * 0 when interval_time is absent.
     */
    @SerializedName("interval_time")
    private int intervalTime;

    /**
     * Creates and stores an empty list when none was parsed or set, so callers never get null and
     * items they add are kept.
     */
    public ArrayList<AdItem>getAdItems(){
        if (adItems == null){
            adItems = new ArrayList<>();
        }
        return adItems;
    }

    public void setAdItems(ArrayList<AdItem>adItems){
        this.adItems = adItems;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
