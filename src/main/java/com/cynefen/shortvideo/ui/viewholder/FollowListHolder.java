/*
 * Shows followed users as one horizontal strip and opens the follow list screen from the all-users
 * view or from a finished scroll. bindUsers pads the data with hint entries to fill the screen
 * width, builds a new adapter and replaces the scroll listener. onScrolled stores whether the
 * latest horizontal delta was negative in pendingOpenFans. onScrollStateChanged reads that flag
 * when scrolling goes idle and clears it.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.adapter.FollowUserAdapter;
import com.cynefen.utils.DisplayUtils;

import app.media.ServiceHolder;

import java.util.ArrayList;
import java.util.List;

import model.UserCenterFollowInfo;

public class FollowListHolder extends RecyclerView.ViewHolder {

    private RecyclerView userList;
    private FollowUserAdapter adapter;
    private List<UserCenterFollowInfo> users = new ArrayList<>();
    private LinearLayout allUsersView;
    private Context context;
    /**
     * True when the most recent onScrolled delta was negative; it is cleared once it triggers
     * navigation, so one stop opens the screen at most once.
     */
    private boolean pendingOpenFans = false;

    public FollowListHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        userList = (RecyclerView) itemView.findViewById(R.id.user_search_list);
        allUsersView = (LinearLayout) itemView.findViewById(R.id.user_all);

        LinearLayoutManager layoutManager = new LinearLayoutManagerEx(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(layoutManager);
    }

    public void bindUsers(List<UserCenterFollowInfo> items) {
        // users and items are the same list, so the padding entries added below also land in the
        // caller's list and in the adapter.
        users = items;
        // Pads short lists up to the number of slots that fit on screen: with 5 slots and 2 users,
        // 3 entries flagged isHintDate are appended.
        if(items.size() < getVisibleCount()) {
            int padding = getVisibleCount() - items.size();
            for(int i = 0; i < padding; ++i) {
                UserCenterFollowInfo info = new UserCenterFollowInfo();
                info.isHintDate = true;
                items.add(info);
            }
        }
        adapter = new FollowUserAdapter(context, users);
        userList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Removing old listeners first stops a rebound holder from stacking one scroll listener
        // per bind.
        userList.clearOnScrollListeners();
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View lastView = layoutManager.getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    View firstView = layoutManager.getChildAt(0);

                    int lastItemPosition = layoutManager.getPosition(lastView);
                    int firstItemPosition = layoutManager.getPosition(firstView);

                    // Acts only when the last adapter position is among the visible children;
                    // after navigating, the strip scrolls back to the first position that was
                    // visible.
                    if (pendingOpenFans && lastItemPosition == layoutManager.getItemCount() - 1) {
                        pendingOpenFans = false;
                        final String uid = ServiceHolder.INSTANCE.getUserService().getUserId();
                        ARouter.getInstance()
                                .build("/user/MyFansActivity")
                                .withString("uid", uid)
                                .withBoolean("get_fans", false)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                .withBoolean("enter_position_isFocus", true)
                                .navigation();
                        recyclerView.scrollToPosition(firstItemPosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Overwritten on every scroll step, so only the sign of the final delta before
                // idle counts.
                pendingOpenFans = dx < 0;
            }
        });
        allUsersView.setOnClickListener(v -> {
            final String uid = ServiceHolder.INSTANCE.getUserService().getUserId();
            ARouter.getInstance()
                    .build("/user/MyFansActivity")
                    .withString("uid", uid)
                    .withBoolean("get_fans", false)
                    .withBoolean("enter_position_isFocus", true)
                    .navigation();
        });
    }

    /**
     * Number of whole 66 dp slots across the screen width: a 1080 px screen at density 3 gives 360
     * dp, and 360 / 66 = 5.
     */
    private int getVisibleCount() {
        int screenWidth = pxToDp(DisplayUtils.getScreenWidth());
        return screenWidth / 66;
    }

    /**
     * pix转dp
     */
    public int pxToDp(float pxValue) {
        final float scale = itemView.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dp: 1080 / 3 + 0.5 = 360.5, which
        // becomes 360.
        return (int) (pxValue / scale + 0.5f);
    }
}
