/*
 * Lists recommended accounts, one RecommendFocusInfo per row. Only the first row shows its focus
 * container. That row also plays the follow guide while the saved preference says the guide has
 * not been shown. The list can be replaced with a full refresh or extended with an insert notice
 * covering only the new tail.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.RecommendFocusInfo;
import com.cynefen.shortvideo.ui.viewholder.RecommendFocusHolder;

import java.util.List;

import model.StoroKey;

public class RecommendFocusAdapter       extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference. addFocusInfos appends into this same object, so it must be a mutable
     * list, and the caller's list grows too.
     */
    List<RecommendFocusInfo> focusInfos;

    public RecommendFocusAdapter(List<RecommendFocusInfo> focusInfos) {
        this.focusInfos = focusInfos;
    }

    public void setFocusInfos(List<RecommendFocusInfo> focusInfos) {
        this.focusInfos = focusInfos;
        notifyDataSetChanged();
    }

    public void addFocusInfos(List<RecommendFocusInfo> focusInfos) {
        // The size taken before addAll is the index where the new rows start. For example, 20 rows
        // plus 10 new notifies 10 inserted at index 20.
        int size = this.focusInfos.size();
        this.focusInfos.addAll(focusInfos);
        notifyItemRangeInserted(size, focusInfos.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_focus_search_result, parent, false);
        return new RecommendFocusHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecommendFocusHolder){
            RecommendFocusHolder videoItemHolder = (RecommendFocusHolder)holder;
            videoItemHolder.bind(focusInfos.get(position));

            // Both branches set visibility because recycled holders keep the state of the row they
            // showed before. The preference defaults to false, so the guide runs on row 0 until
            // that key is stored as true.
            if (position == 0){
                boolean aBoolean = PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.recommendFocusGuideShown, false);
                if (!aBoolean){
                    //当前页面没有显示过引导动画
                    videoItemHolder.showFollowGuide();
                }
                videoItemHolder.focusContainer.setVisibility(View.VISIBLE);
            } else {
                videoItemHolder.focusContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return focusInfos.size();
    }
}
