/*
 * Shows a feed of video cards (VideoCardHolder) backed by a list this adapter owns. setVideos
 * copies the given videos in and redraws everything, while addVideos, addVideo and removeVideo
 * change the list and send matching position notifications. A tap on a card opens
 * ShortVideoDetailActivity with the whole list and the tapped position. A long press opens a
 * NoInterestPopup for that video, placed at the card's no-interest view, but only when that view
 * is fully on screen.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.ui.viewholder.VideoCardHolder;
import com.cynefen.shortvideo.widget.NoInterestPopup;

import java.util.ArrayList;
import java.util.List;

import model.Video;

/**
 * 视频流
 */
public class VerticalVideoAdapter extends RecyclerView.Adapter {

    private List<Video> videos = new ArrayList<>();

    /**
     * Copies the items into the owned list rather than keeping the caller's list, so later changes
     * to the argument do not affect the adapter.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * start is the old size. With 10 rows and 5 added, the inserted range covers positions 10 to
     * 14.
     */
    public void addVideos(List<Video> videos) {
        int start = this.videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(start, videos.size());
    }

    public void addVideo(Video video) {
        this.videos.add(video);
        notifyItemInserted(this.videos.size() - 1);
    }

    @NonNull
    @Override
    public VideoCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_vertical_short_video, viewGroup, false);
        return new VideoCardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        VideoCardHolder holder = (VideoCardHolder) viewHolder;
        // Uses the holder's layout position rather than i. The listeners below read it again when
        // they fire, so after an insert or removal they act on the video now in that row.
        holder.bind(videos.get(holder.getLayoutPosition()));
        holder.contentLayout.setOnLongClickListener(v -> {

            Rect rect = new Rect();
            // getGlobalVisibleRect below overwrites rect with the part of the view that is visible
            // on screen. Its width and height are then compared to the measured size to tell a
            // whole view from a clipped one. For example, a 40-pixel-tall view cut to 25 pixels by
            // the screen edge fails the height check.
            holder.noInterestView.getDrawingRect(rect);

            // “不感兴趣”完全可见时才弹出
            if (holder.noInterestView.getGlobalVisibleRect(rect)
                    && rect.width() >= holder.noInterestView.getMeasuredWidth()
                    && rect.height() >= holder.noInterestView.getMeasuredHeight()) {

                NoInterestPopup popup =
                        new NoInterestPopup(holder.contentLayout.getContext(),videos.get(holder.getLayoutPosition()));

                int[] position = new int[2];
                holder.noInterestView.getLocationInWindow(position);
                popup.showAt(holder.contentLayout, position[0], position[1]);
            }

            // Returning true consumes the long press even when no popup is shown, so the click
            // listener does not also fire.
            return true;
        });

        holder.contentLayout.setOnClickListener(v -> ShortVideoDetailActivity.startVideoList(v,
                videos, holder.getLayoutPosition()));
    }

    /**
     * Returns the removed video, or null when the id is empty or no video has it. Only the first
     * match is removed.
     */
    public Video removeVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        Video video = null;
        for (int i = 0; i < videos.size(); i++) {
            if (videoId.equals(videos.get(i).id)) {
                video = videos.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        return video;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
