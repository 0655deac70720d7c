/*
 * Describes a push message's JSON so Gson can map it onto plain objects. The top level has a
 * method string, an Args block and a V3 block. Args holds a detail URL, id, tag id and title. V3
 * holds a numeric type plus a Data block with article, group, author and stream fields. Every
 * field has @Expose and @SerializedName, so the JSON keys come from the annotations, and the
 * mapping holds even when Gson skips unexposed fields.
 */
package com.cynefen.news.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class PushDataV2 {
    @Expose
    @SerializedName("args")
    public Args args;
    @Expose
    @SerializedName("method")
    public String method;
    @Expose
    @SerializedName("v3")
    public V3 v3;

    public static class Args {
        @Expose
        @SerializedName("detail_url")
        public String detailUrl;
        @Expose
        @SerializedName("id")
        public String id;
        /**
         * Stays 0 when tag_id is absent, because an int cannot be null.
         */
        @Expose
        @SerializedName("tag_id")
        public int tagId;
        @Expose
        @SerializedName("title")
        public String title;
    }

    public static class V3 {
        @Expose
        @SerializedName("data")
        public Data data;
        /**
         * Stays 0 when the key is absent, like openType in Data.
         */
        @Expose
        @SerializedName("type")
        public int type;
    }

    public static class Data {
        @Expose
        @SerializedName("articleId")
        public String articleId;
        @Expose
        @SerializedName("detailUrl")
        public String detailUrl;
        @Expose
        @SerializedName("frontcover")
        public String frontcover;
        @Expose
        @SerializedName("groupid")
        public String groupid;
        @Expose
        @SerializedName("groupid_title")
        public String groupidTitle;
        @Expose
        @SerializedName("headpic")
        public String headpic;
        @Expose
        @SerializedName("identifier")
        public String identifier;
        @Expose
        @SerializedName("like_count")
        public String likeCount;
        @Expose
        @SerializedName("nickname")
        public String nickname;
        @Expose
        @SerializedName("openType")
        public int openType;
        /**
         * Null when pullSteam is absent; otherwise holds the JSON array's strings in order.
         */
        @Expose
        @SerializedName("pullSteam")
        public ArrayList<String> pullSteam;
        @Expose
        @SerializedName("resourceType")
        public String resourceType;
        @Expose
        @SerializedName("update_at")
        public String updateAt;
        @Expose
        @SerializedName("viewer_count")
        public String viewerCount;
    }
}
