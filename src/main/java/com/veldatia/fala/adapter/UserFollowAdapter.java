/*
 * Adapts a list of UserCenterFollowInfo to rows inflated from item_video_user. Each row is bound
 * through FollowViewHolder with its item and a flag that is true on even positions. The overridden
 * create and bind methods delegate to the public createFollowHolder and bindFollowHolder.
 */
package com.veldatia.fala.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldatia.fala.R;
import com.veldatia.fala.c.FollowViewHolder;

import java.util.List;

import model.UserCenterFollowInfo;

public class UserFollowAdapter extends RecyclerView.Adapter<FollowViewHolder> {

    /**
     * Held by reference; getItemCount reads its size on each call, so edits show after a notify
     * call.
     */
    private List<UserCenterFollowInfo> followList;

    public UserFollowAdapter(List<UserCenterFollowInfo> followList) {
        this.followList = followList;
    }

    @NonNull
    public FollowViewHolder createFollowHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_user, parent, false);

        return new FollowViewHolder(view);
    }

    public void bindFollowHolder(@NonNull FollowViewHolder holder, int position) {
        // The flag is true for positions 0, 2, 4 and false for 1, 3, 5.
        holder.bind(followList.get(position), position % 2 == 0);
    }


    @NonNull
    @Override
    public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFollowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowViewHolder holder, int position) {
        bindFollowHolder(holder, position);
    }



    @Override
    public int getItemCount() {
        return followList.size();
    }

}
