/*
 * Represents one video item that Gson decodes from JSON and that Android components pass to each
 * other as a Parcelable. The string getters turn raw counts and the creation time into display
 * text through DisplayUtils, TimeAgoFormatter and DateUtils. writeToParcel and the Parcel
 * constructor must list fields in the same order and with the same types. Nested Video values
 * (nextVideo, shortVideos) travel through the same CREATOR recursively. copy overwrites this
 * instance's fields from another Video, so one object can take on another's data in place.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.cynefen.news.netsdk.model2.BaseModel;

import app.news.BaseApplication;
import app.recycler.DisplayUtils;
import app.recycler.TimeAgoFormatter;

import java.util.List;

/**
 * 视频模型
 */
@Keep
public class Video extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("category_id")
    public int cid;
    @SerializedName("thumb_url")
    public String thumb;
    @SerializedName("video_url")
    public String video;
    @SerializedName("video_merge_url")
    public String videoMerge;
    @SerializedName("video_unmark_url")
    public String videoUnMark;
    @SerializedName("title")
    public String title;
    /**
     * Stored in seconds, as getCreateTimeStr multiplies it by 1000 before handing it to DateUtils.
     */
    @SerializedName("created_at")
    public long createTime;
    @SerializedName("duration")
    public int duration;
    @SerializedName("comment_count")
    public long commentCount;
    @SerializedName("praise_count")
    public long praiseCount;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("audit")
    public int audit;
    @SerializedName("disallow_comment")
    public int disallowComment;
    @SerializedName("share_url")
    public String shareUrl;
    @SerializedName("play_count")
    public long playCount;
    @SerializedName("share_count")
    public long shareCount;
    @SerializedName("trace_id")
    public String traceId;
    @SerializedName("is_top")
    public String isTop;//1 为置顶

    @SerializedName("tag_id")
    public String tagId;
    @SerializedName("user")
    public FalaUserInfo user;

    @SerializedName("relationship")
    public Relationship relationship;//视频用户关系
    @SerializedName("nextVideo")
    public Video nextVideo;//下个视频

    /**
     * Compared against the TYPE_ constants below; the JSON field show_type fills it.
     */
    @SerializedName("show_type")
    public int type;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_YOUTUBE = 2;
    public static final int TYPE_RECOMMEND_SHORT_VIDEO = 3;
    @SerializedName("short_videos")
    public List<Video> shortVideos;


    /**
     * 格式化时间
     */
    public String getStandardDate() {
        // The seconds value is passed as its decimal text, e.g. createTime 1500 becomes "1500".
        return TimeAgoFormatter.formatTimeAgo(String.valueOf(createTime));
    }

    /**
     * 是否是置顶帖子
     */
    public boolean getIsTop() {
        // Calling equals on the literal keeps a null isTop from throwing; null or any other text,
        // such as "01", gives false.
        return "1".equals(isTop);
    }

    /**
     * 格式化创建时间
     */
    public CharSequence getCreateTimeStr() {
        // Converts seconds to milliseconds for DateUtils, e.g. 1500 becomes 1500000, and the text
        // is relative to the current time.
        return DateUtils.getRelativeTimeSpanString(BaseApplication.getContext(), createTime * 1000);
    }

    /**
     * 评论数
     */
    public String getCommentCountStr() {
        return DisplayUtils.formatCount(commentCount);
    }

    /**
     * 点赞数
     */
    public String getPraiseCountStr() {
        return DisplayUtils.formatCount(praiseCount);
    }

    /**
     * 播放次数
     */
    public String getPlayCountStr() {
        return DisplayUtils.formatCount(playCount);
    }

    /**
     * 分享数
     */
    public String getShareCountStr() {
        return DisplayUtils.formatCount(shareCount);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    protected Video(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side only misaligns every later read.
        id = in.readString();
        cid = in.readInt();
        thumb = in.readString();
        video = in.readString();
        videoMerge = in.readString();
        videoUnMark = in.readString();
        title = in.readString();
        createTime = in.readLong();
        duration = in.readInt();
        commentCount = in.readLong();
        praiseCount = in.readLong();
        width = in.readInt();
        height = in.readInt();
        audit = in.readInt();
        disallowComment = in.readInt();
        shareUrl = in.readString();
        playCount = in.readLong();
        shareCount = in.readLong();
        traceId = in.readString();
        isTop = in.readString();
        // A null written by writeParcelable reads back as null here, so a video without
        // relationship or nextVideo survives the round trip.
        relationship = in.readParcelable(Relationship.class.getClassLoader());
        nextVideo = in.readParcelable(Video.class.getClassLoader());
        type = in.readInt();
        // Builds each list element through CREATOR and hence this constructor; a null list written
        // by writeTypedList reads back as null.
        shortVideos = in.createTypedArrayList(CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(cid);
        dest.writeString(thumb);
        dest.writeString(video);
        dest.writeString(videoMerge);
        dest.writeString(videoUnMark);
        dest.writeString(title);
        dest.writeLong(createTime);
        dest.writeInt(duration);
        dest.writeLong(commentCount);
        dest.writeLong(praiseCount);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(audit);
        dest.writeInt(disallowComment);
        dest.writeString(shareUrl);
        dest.writeLong(playCount);
        dest.writeLong(shareCount);
        dest.writeString(traceId);
        dest.writeString(isTop);
        dest.writeParcelable(relationship, flags);
        // nextVideo is written through this same method, so a chain of next videos is flattened
        // recursively into one parcel.
        dest.writeParcelable(nextVideo, flags);
        dest.writeInt(type);
        dest.writeTypedList(shortVideos);
    }

    /**
     * Used by Android to rebuild Video objects from a parcel, and by the constructor itself for
     * shortVideos.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };


    /**
     * Copies references rather than cloning, so afterwards this video and what share the same
     * user, relationship, nextVideo and shortVideos objects. A null what throws
     * NullPointerException at the first read.
     */
    public void copy(Video what) {
        id = what.id;
        cid = what.cid;
        thumb = what.thumb;
        video = what.video;
        videoMerge = what.videoMerge;
        videoUnMark = what.videoUnMark;
        title = what.title;
        createTime = what.createTime;
        duration = what.duration;
        commentCount = what.commentCount;
        praiseCount = what.praiseCount;
        width = what.width;
        height = what.height;
        audit = what.audit;
        disallowComment = what.disallowComment;
        shareUrl = what.shareUrl;
        playCount = what.playCount;
        shareCount = what.shareCount;
        traceId = what.traceId;
        isTop = what.isTop;
        user = what.user;
        relationship = what.relationship;
        nextVideo = what.nextVideo;
        type = what.type;
        shortVideos = what.shortVideos;
    }
}
