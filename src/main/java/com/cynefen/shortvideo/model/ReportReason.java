/*
 * Holds a report reason as an id and a display name, plus a selection flag.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ReportReason {

    /**
     * report_type	举报类型
     *
     * name	string	举报名称
     */

    @SerializedName("report_type")
    public int reasonId;
    @SerializedName("name")
    public String reasonText;

    public boolean isSelect;

    public ReportReason(int reasonId, String reasonText, boolean isSelect) {
        this.reasonId = reasonId;
        this.reasonText = reasonText;
        this.isSelect = isSelect;
    }
}
