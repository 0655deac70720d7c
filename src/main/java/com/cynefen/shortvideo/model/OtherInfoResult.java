/*
 * Pairs another user's profile, from the "user" key, with the "relationship" key. It has plain
 * getters and setters so callers can replace either part.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import model.FalaUserInfo;
import model.Relationship;

@Keep
public class OtherInfoResult {

    /**
     * Gson fills these private fields by reflection, without calling the setters.
     */
    @SerializedName("user")
    private FalaUserInfo otherInfo;
    @SerializedName("relationship")
    private Relationship relationship;

    public FalaUserInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(FalaUserInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }
}
