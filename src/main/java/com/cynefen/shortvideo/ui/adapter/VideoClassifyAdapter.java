/*
 * Shows video category tabs, one CategoryTabHolder per VideoCategory, built on
 * BaseRecyclerAdapter, which supplies the context and items fields used here. Binding happens in
 * the payload form of onBindViewHolder, after the base class's own handling.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.common.ui.news.base.BaseRecyclerAdapter;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.VideoCategory;
import com.cynefen.shortvideo.ui.viewholder.CategoryTabHolder;

import java.util.List;

/**
 * 视频分类标签
 */
public class VideoClassifyAdapter extends BaseRecyclerAdapter<VideoCategory, RecyclerView.ViewHolder> {

    public VideoClassifyAdapter(Context context, List<VideoCategory> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_classify, parent, false);
        return new CategoryTabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (holder instanceof CategoryTabHolder) {
            if (items != null) {
                ((CategoryTabHolder) holder).bind(items.get(position));
            }
        }
    }

}
