/*
 * Stores what one upload needs: the local path, the upload paths of the video and its cover, the
 * title, the category id and name, the type and a time value. It implements Serializable so it can
 * be stored or passed as a whole. The accessors drop the m prefix, so getPath and getVideoTitleStr
 * read mPath and mVideoTitleStr. Each @SerializedName key repeats its field name, so JSON keys
 * stay the same as the field names.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class UploadVideoInfo implements Serializable {

    private long time;

    /**
     * This JSON key keeps the m prefix, even though the accessors drop it.
     */
    @SerializedName("mPath")
    private String mPath;
    private String classifyName;
    private String videoType;
    @SerializedName("videoUpLoadPath")
    private String videoUpLoadPath;
    @SerializedName("videoCoverUploadPath")
    private String videoCoverUploadPath      ;
    @SerializedName("mVideoTitleStr")
    private String mVideoTitleStr;

    /**
     * Stays 0 until setClassifyId is called or JSON supplies a value.
     */
    private int classifyId;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public String getVideoUpLoadPath() {
        return videoUpLoadPath;
    }

    public void setVideoUpLoadPath(String videoUpLoadPath) {
        this.videoUpLoadPath = videoUpLoadPath;
    }

    public String getVideoCoverUploadPath() {
        return videoCoverUploadPath;
    }

    public void setVideoCoverUploadPath(String videoCoverUploadPath) {
        this.videoCoverUploadPath = videoCoverUploadPath;
    }

    public String getVideoTitleStr() {
        return mVideoTitleStr;
    }

    public void setVideoTitleStr(String mVideoTitleStr) {
        this.mVideoTitleStr = mVideoTitleStr;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }
}
