/*
 * Lists video search results through VideoSearchHolder, binding each Video together with the
 * adapter's current keyword. getVideos hands back the held list itself, so callers can change it
 * in place and then notify the adapter.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.VideoSearchHolder;

import java.util.List;

import model.Video;

/**
 * 视频搜索
 */
public class SearchVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Video> videos;
    private String keyword;

    public SearchVideoAdapter(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Stores the keyword without a refresh. It reaches rows at their next bind, so set it before
     * notifying the adapter of new results.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Video> getVideos() {
        return videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_video, viewGroup, false);
        return new VideoSearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof VideoSearchHolder) {
            ((VideoSearchHolder) viewHolder).bind(videos.get(i), keyword);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
