/*
 * Holds one page of follow entries: the "data" list, a total, has_more as an int flag and
 * last_create_time as a string.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UserCenterFansListInfo {

    @SerializedName("data")
    public List<UserCenterFollowInfo> date = new ArrayList<>();

    @SerializedName("total")
    public int total;

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("last_create_time")
    public String lastCreateTime;
}
