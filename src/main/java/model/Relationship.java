/*
 * Holds the flags that link the current user to another user, a video, a comment or a reply. Each
 * flag is stored as the int that Gson reads from JSON, and only the value 1 reads as true through
 * the boolean getters. The setters write back 1 or 0. The class is Parcelable, and writeToParcel
 * and the Parcel constructor move the eight ints in the same fixed order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Relationship implements Parcelable {

    /**
     * isFollowing, isFollowed and isFriends are public fields, so code can also write them
     * directly; a stored value of 2 would still read as false through the getter.
     */
    @SerializedName("is_following")
    public int isFollowing;             //是否正在关注此用户

    @SerializedName("is_followed")
    public int isFollowed;              //是否是此用户的粉丝

    @SerializedName("is_friends")
    public int isFriends;               //是否双向关注是朋友

    @SerializedName("is_praise")
    private int isVideoPraise;          //是否对视频点赞

    @SerializedName("is_favorite")
    private int isVideoFavorite;        //是否收藏视频

    @SerializedName("is_self")
    private int isSelf;                  //是否是自己

    @SerializedName("is_comment_praise")
    private int isCommentPraise;         //评论是否点赞

    @SerializedName("is_reply_praise")
    private int isReplyPraise;         //回复是否点赞

    /**
     * Must read in exactly the order writeToParcel writes. Swapping two lines here or there would
     * put each value into the wrong flag with no error.
     */
    protected Relationship(Parcel in) {
        isFollowing = in.readInt();
        isFollowed = in.readInt();
        isFriends = in.readInt();
        isSelf = in.readInt();
        isVideoPraise = in.readInt();
        isVideoFavorite = in.readInt();
        isCommentPraise = in.readInt();
        isReplyPraise = in.readInt();
    }

    /**
     * Only 1 counts as true; 0 and any other value read as false.
     */
    public boolean isFollowing() {
        return isFollowing == 1;
    }

    /**
     * Stores 1 for true and 0 for false, the same values the getter checks.
     */
    public void setFollowing(boolean following) {
        isFollowing = following ? 1 : 0;
    }

    public boolean isFollowed() {
        return isFollowed == 1;
    }

    public boolean isVideoPraise() {
        return isVideoPraise == 1;
    }

    public boolean isVideoFavorite() {
        return isVideoFavorite == 1;
    }

    public boolean isSelf() {
        return isSelf == 1;
    }

    public boolean isCommentPraise() {
        return isCommentPraise == 1;
    }

    public boolean isReplyPraise() {
        return isReplyPraise == 1;
    }

    public void setIsVideoPraise(boolean isPraise) {
        isVideoPraise = isPraise ? 1 : 0;
    }

    public void setIsVideoFavorite(boolean isFavorite) {
        isVideoFavorite = isFavorite ? 1 : 0;
    }

    public void setIsSelf(boolean self) {
        isSelf = self ? 1 : 0;
    }

    public void setIsCommentPraise(boolean commentPraise) {
        isCommentPraise = commentPraise ? 1 : 0;
    }

    public void setIsReplyPraise(boolean replyPraise) {
        isReplyPraise = replyPraise ? 1 : 0;
    }

    /**
     * isFriends has no setter here; it changes only through JSON, a Parcel, or a direct write to
     * the field.
     */
    public boolean isFriends() {
        return isFriends == 1;
    }

    /**
     * Android finds a Parcelable's factory through this static field named CREATOR.
     */
    public static final Creator<Relationship> CREATOR = new Creator<Relationship>() {
        @Override
        public Relationship createFromParcel(Parcel in) {
            return new Relationship(in);
        }

        @Override
        public Relationship[] newArray(int size) {
            return new Relationship[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the layout the Parcel constructor reads back: following, followed,
        // friends, self, video praise, favorite, comment praise, reply praise.
        dest.writeInt(isFollowing);
        dest.writeInt(isFollowed);
        dest.writeInt(isFriends);
        dest.writeInt(isSelf);
        dest.writeInt(isVideoPraise);
        dest.writeInt(isVideoFavorite);
        dest.writeInt(isCommentPraise);
        dest.writeInt(isReplyPraise);
    }
}
