package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country the user may choose.
 */
public class CountryInfo {
    @SerializedName("country_id")
    public String countryId;
    @SerializedName("name")
    public String name;
    @SerializedName("name_en")
    public String countryNameEn;
    /** Marked in the country list; not from the server. */
    public transient boolean isSelected;
}
