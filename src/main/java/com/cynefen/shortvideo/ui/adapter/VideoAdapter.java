/*
 * Lists videos with MyVideoHolder and lets callers replace the list, append to it or edit single
 * entries, notifying the RecyclerView of each change. The list is held by reference and getVideos
 * returns it as is.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.MyVideoHolder;

import java.util.ArrayList;
import java.util.List;

import model.Video;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so counting and appending work before setVideos. A null passed to setVideos
     * would make getItemCount throw.
     */
    private List<Video> videos = new ArrayList<>();


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_video, parent, false);
        return new MyVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyVideoHolder){
            ((MyVideoHolder)holder).bind(videos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(List<Video> videos) {
        // A range insert from the old size keeps existing rows in place, so only the new rows are
        // bound and animated.
        int size = this.videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(size, videos.size());
    }

    public void replaceVideo(int position, Video video) {
        // A null video is ignored. position must be within the list, or set throws
        // IndexOutOfBoundsException.
        if (this.videos == null || video == null) {
            return;
        }
        videos.set(position, video);
        notifyItemChanged(position);
    }

    public List<Video> getVideos() {
        return videos;
    }
}
