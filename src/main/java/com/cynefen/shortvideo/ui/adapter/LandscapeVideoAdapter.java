/*
 * Lists short videos in a landscape layout. Each row binds its video through SimpleVideoHolder.
 * Tapping the thumbnail opens ShortVideoDetailActivity with the whole list and that row's
 * position, so the detail screen pages through the same videos.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.ui.viewholder.SimpleVideoHolder;
import com.cynefen.utils.CollectionUtils;

import java.util.List;

import model.Video;

/**
 * 横屏短视频列表的视频展示
 */
public class LandscapeVideoAdapter  extends RecyclerView.Adapter {

    /**
     * Null until setVideos is called. getItemCount reports 0 for a null or empty list, so bind
     * never reads it then.
     */
    private List<Video> videos;

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public SimpleVideoHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landscape_short_video, parent, false);
        return new SimpleVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SimpleVideoHolder) holder, position);
    }

    public void bindItemViewHolder(@NonNull SimpleVideoHolder holder, int position) {
        holder.bind(videos.get(position));

        // The field is read at tap time while position was fixed at bind. The full refresh in
        // setVideos rebinds rows so both match the new list.
        holder.thumbView.setOnClickListener(v ->
                ShortVideoDetailActivity.startVideoList(v, videos, position)
        );
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(videos) ? 0 : videos.size();
    }

}
