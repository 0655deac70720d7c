/*
 * Lists recommended videos with VideoItemHolder, one per row. setVideos swaps the list and redraws
 * all rows. addVideos appends to the current list object and notifies only the new range.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.VideoItemHolder;

import java.util.List;

import model.Video;

public class RecommendVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must not be null, since getItemCount and addVideos call it. addVideos changes this object,
     * so a list passed in is modified.
     */
    List<Video> videos;

    public RecommendVideoAdapter(List<Video> videos) {
        this.videos = videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(List<Video> videos) {
        // Example: 5 existing plus 3 new notifies 3 rows inserted from index 5.
        int size = this.videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(size, videos.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_focus_video_page, parent, false);
        return new VideoItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoItemHolder){
            ((VideoItemHolder)holder).bind(videos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
