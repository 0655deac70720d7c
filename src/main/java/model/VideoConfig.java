/*
 * Holds app-wide video settings decoded from JSON by Gson; the getters and setters only read and
 * write the fields. The two duration limits start at 600 and 30 from their initializers. They keep
 * those values when the JSON leaves the fields out, since Gson only overwrites fields it finds.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * 全局配置
 */

public class VideoConfig {

    /**
     * 上传最大时长
     */
    @SerializedName("upload_duration_limit")
    private int uploadDurationLimit = 10 * 60;

    /**
     * 拍摄最大时长
     */
    @SerializedName("record_duration_limit")
    private int recordDurationLimit = 30;

    @SerializedName("video_base_url")
    private String videoBaseUrl;

    @SerializedName("h5_faq")
    private String h5Faq;

    @SerializedName("user_protocol")
    private String userProtocol;


    /**
     * Returns 600 (10 * 60) unless the JSON or setUploadDurationLimit replaced it.
     */
    public int getUploadDurationLimit() {
        return uploadDurationLimit;
    }

    public void setUploadDurationLimit(int uploadDurationLimit) {
        this.uploadDurationLimit = uploadDurationLimit;
    }

    /**
     * Returns 30 unless the JSON or setRecordDurationLimit replaced it.
     */
    public int getRecordDurationLimit() {
        return recordDurationLimit;
    }

    public void setRecordDurationLimit(int recordDurationLimit) {
        this.recordDurationLimit = recordDurationLimit;
    }

    public String getVideoBaseUrl() {
        return videoBaseUrl;
    }

    public void setVideoBaseUrl(String videoBaseUrl) {
        this.videoBaseUrl = videoBaseUrl;
    }

    public String getH5Faq() {
        return h5Faq;
    }

    public void setH5Faq(String h5Faq) {
        this.h5Faq = h5Faq;
    }

    public String getUserProtocol() {
        return userProtocol;
    }

    public void setUserProtocol(String userProtocol) {
        this.userProtocol = userProtocol;
    }
}
