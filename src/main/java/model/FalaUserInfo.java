/*
 * Holds a user profile read by Gson from keys such as id, nickname, avatar and several counts.
 * Every field is private behind plain getters and setters that only read or assign it. Most counts
 * also have a ...Str getter that passes the raw long to DisplayUtils.formatCount for display.
 * @Keep keeps the class and its members when the code is shrunk.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import app.recycler.DisplayUtils;

@Keep
public class FalaUserInfo {

    /**
     * The user id stays a String, read from the JSON key "id".
     */
    @SerializedName("id")
    private String userId;

    @SerializedName("nickname")
    private String nickname;

    /**
     * Kept exactly as the server sends it; no date parsing happens here.
     */
    @SerializedName("birthday")
    private String birth;

    /**
     * Gson builds the object with the default constructor, so "0" remains when the JSON has no
     * gender key.
     */
    @SerializedName("gender")
    private String gender = "0";

    @SerializedName("description")
    private String desc;

    @SerializedName("avatar")
    private String avatar;

    /**
     * A count missing from the JSON stays 0, the default for a long field, so the ...Str getters
     * format 0.
     */
    @SerializedName("follow_count")
    private long followCount;

    @SerializedName("fans_count")
    private long fansCount;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("video_count")
    private long videoCount;

    @SerializedName("anonym_praise_count")
    private long anonymPraiseCount;

    /**
     * Filled from "video_praised_count" and kept apart from praiseCount, which comes from
     * "praise_count".
     */
    @SerializedName("video_praised_count")
    private long videoPraiseCount;

    @SerializedName("share_url")
    private String shareUrl;

    /**
     * imUserAccount and sign are read from the im_user_account and im_user_sign keys and pass
     * through unchanged.
     */
    @SerializedName("im_user_account")
    private String imUserAccount;

    @SerializedName("video_play_count")
    private long videoPlayCount;

    @SerializedName("praise_count")
    private long praiseCount;


    @SerializedName("im_user_sign")
    private String sign;

    public long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Formats without changing the stored count; getVideoPlayCount still returns the raw number.
     */
    public String getVideoPlayCountStr() {
        return DisplayUtils.formatCount(videoPlayCount);
    }

    public long getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(long videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public String getVideoPraiseCountStr() {
        return DisplayUtils.formatCount(videoPraiseCount);
    }

    public long getVideoPraiseCount() {
        return videoPraiseCount;
    }

    public void setVideoPraiseCount(long videoPraiseCount) {
        this.videoPraiseCount = videoPraiseCount;
    }

    public String getImUserAccount() {
        return imUserAccount;
    }

    public void setImUserAccount(String imUserAccount) {
        this.imUserAccount = imUserAccount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getFollowCount() {
        return followCount;
    }

    public String getFollowCountStr() {
        return DisplayUtils.formatCount(followCount);
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public String getFansCountStr() {
        return DisplayUtils.formatCount(fansCount);
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public String getVideoCountStr() {
        return DisplayUtils.formatCount(videoCount);
    }

    /**
     * Returns the string as stored, "0" unless the JSON or setGender set another value.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAnonymPraiseCount(long anonymPraiseCount) {
        this.anonymPraiseCount = anonymPraiseCount;
    }

    public long getAnonymPraiseCount() {
        return anonymPraiseCount;
    }

    public String getAnonymPraiseCountStr() {
        return DisplayUtils.formatCount(anonymPraiseCount);
    }


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
