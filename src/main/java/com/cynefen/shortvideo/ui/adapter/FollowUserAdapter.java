/*
 * Shows followed users one per row, binding each through FollowUserViewHolder with the user at
 * that position. No click handling or selection state lives here.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.FollowUserViewHolder;

import java.util.List;

import model.UserCenterFollowInfo;

/**
 * 用户关注页面
 * @see UserCenterFollowInfo
 */
public class FollowUserAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Held by reference and must not be null, since getItemCount calls size on it. Changes made to
     * it elsewhere need a notify call before they show.
     */
    List<UserCenterFollowInfo> users;
    public FollowUserAdapter(Context context,List<UserCenterFollowInfo> users) {
        this.users = users;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_user, parent, false);
        return new FollowUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Always true here, because onCreateViewHolder creates only this holder type.
        if (holder instanceof FollowUserViewHolder){
            ((FollowUserViewHolder) holder).bind(users.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

}
