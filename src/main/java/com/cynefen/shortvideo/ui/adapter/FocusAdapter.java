/*
 * Builds a follow feed from two lists: an optional leading row showing all followed users
 * together, then one row per video. When there are no videos, the state set through setState
 * decides whether the remaining row is an empty page (state 1) or a network error row whose tap
 * calls RetryListener.onRetry. getItemCount, getItemViewType and onBindViewHolder must agree on
 * the one-row offset the user strip adds. Both lists are held by reference, so changes made to
 * them elsewhere show only after a notify, such as the one setState sends.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.FollowListHolder;
import com.cynefen.shortvideo.ui.viewholder.VideoFeedHolder;
import com.cynefen.utils.CollectionUtils;

import java.util.List;

import model.UserCenterFollowInfo;
import model.Video;

//类中定义了四种条目：关注用户，用户的视频，空页面，错误显示
public class FocusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType compares state with the literal 1, the value of TYPE_EMPTY. With no videos,
     * any other value shows the error row.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * Defaults to 0, so with no videos and no setState call, the row after any user strip is the
     * error row.
     */
    private int state;

    private List<Video> videos;
    private List<UserCenterFollowInfo> followUsers;

    private RetryListener retryListener;

    /**
     * Every row is redrawn because a new state can change both the row count and the type of each
     * row.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public FocusAdapter(List<Video> videos, List<UserCenterFollowInfo> followUsers, RetryListener retryListener) {
        this.videos = videos;
        this.followUsers = followUsers;
        this.retryListener = retryListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //当前页面有关注的用户
        if (viewType == ItemType.ITEM1.ordinal()) {
            return new FollowListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_focus_user, parent, false));
        }
        //当前界面没有内容
        if (viewType == ItemType.ITEM3.ordinal()) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_empty, parent, false));
        }
        //界面加载网络错误
        if(viewType == ItemType.ITEM4.ordinal()){
            return new ErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_error, parent, false));
        }
        //有视频的页面，会有两种情况，一种在最上方显示关注用户，另外一种不显示关注用户
        return new VideoFeedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_user_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoFeedHolder) {
            // With users, row 0 is the strip, so row 1 binds videos.get(0). Without users, row n
            // binds videos.get(n).
            int index = followUsers == null || followUsers.size() == 0 ? position : position - 1;
            ((VideoFeedHolder) holder).bind(videos.get(index));
        }else if(holder instanceof FollowListHolder){
            ((FollowListHolder)holder).bindUsers(followUsers);
        }else if(holder instanceof ErrorViewHolder){
            ((ErrorViewHolder)holder).bindView();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two users and three videos: four rows, row 0 is ITEM1 and rows 1 to 3 are
        // ITEM2. With no videos, rows after the strip fall through to the state check. View types
        // are enum ordinals, matched against the same constants in onCreateViewHolder.
        if (followUsers != null && followUsers.size() != 0 && position == 0) {
            return ItemType.ITEM1.ordinal();
        } else if(videos != null && videos.size() != 0){
            return ItemType.ITEM2.ordinal();
        }else if(state == 1){
            return ItemType.ITEM3.ordinal();
        }else {
            return ItemType.ITEM4.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(videos)) {
            // With no videos, state 0 gives one row, and any other state gives two only when the
            // user strip exists. Each row past
            // the user strip is the empty row when state is 1, and the error row otherwise.
            return state == 0 || followUsers == null || followUsers.size() == 0 ? 1 : 2;
        }

        //当前页面有关注用户时，itemCount多1
        if (followUsers == null || followUsers.size() == 0) {
            return videos.size();
        }
        return videos.size() + 1;
    }

    public interface RetryListener {
        void onRetry();
    }

    public enum ItemType{
        //有关注用户
        ITEM1,
        //有视频
        ITEM2,
        //无关注
        ITEM3,
        //错误
        ITEM4
    }

    /**
     * Nothing is bound to it: onBindViewHolder has no branch for this holder, so the inflated
     * layout shows as it is.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ErrorViewHolder extends  RecyclerView.ViewHolder {
        private TextView errorText;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            errorText = itemView.findViewById(R.id.tvError);
        }

        public void bindView() {
            errorText.setText(buildErrorText(errorText.getContext()));

            // Each bind sets a fresh listener, replacing the one from the row's last bind.
            // retryListener is read at tap time, so a null listener makes the tap do nothing.
            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        }

        private CharSequence buildErrorText(Context context) {
            String title = context.getString(com.cynefen.fala.common.R.string.title_net_error_1);
            String sub = context.getString(com.cynefen.fala.common.R.string.title_net_error_2);
            // Only the second string gets the text_error appearance. With a 5-character title and
            // a 3-character sub, the span covers indexes 5 to 8. EXCLUSIVE_EXCLUSIVE keeps text
            // later inserted at either edge out of the style.
            SpannableString errorText = new SpannableString(title + sub);
            errorText.setSpan(new TextAppearanceSpan(itemView.getContext(), com.cynefen.fala.common.R.style.text_error), title.length(), title.length() + sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return errorText;
        }
    }
}
