/*
 * Gson-mapped dice payload: number comes from the JSON field of that name, while intValue and
 * doubleValue hold the finished mark and animation progress that DiceMessageViewHolder writes and
 * reads.
 */
package com.cynefen.im.model;

import com.google.gson.annotations.SerializedName;

public class NumericHolder {
    @SerializedName("number")
    public Integer number;
    public int intValue;
    public double doubleValue;

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }
}
