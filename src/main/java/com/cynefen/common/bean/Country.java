package com.cynefen.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A country: its id, its ISO code and its name.
 */
public class Country {
    @SerializedName("id")
    private String id;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
