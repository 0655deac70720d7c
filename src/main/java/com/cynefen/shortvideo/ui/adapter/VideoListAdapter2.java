/*
 * Shows a mixed video feed whose row layout is chosen for each item from Video.type: a feed card,
 * a YouTube-style card, or a strip of recommended short videos. The adapter owns its list.
 * setVideos copies items in and redraws, while addVideos, setVideo, removeVideo and
 * removeVideoById change the list and send matching position notifications. Removing by id also
 * resets the shared PlayerManager when the player's current id matches that video.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.viewholder.RecommendVideosHolder;
import com.cynefen.shortvideo.ui.viewholder.VideoFeedViewHolder;
import com.cynefen.shortvideo.ui.viewholder.VideoItemViewHolder;
import com.cynefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import model.Video;

/**
 * 视频流
 */

public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The field is package-visible and is also returned by getVideos, so changes made to it from
     * outside need a matching notify call.
     */
    List<Video> videos = new ArrayList<>();

    public void setVideos(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * start is the old size, so the insert notice covers exactly the appended positions.
     */
    public void addVideos(List<Video> videos) {
        int start = this.videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(start, videos.size());
    }

    /**
     * index must be in range, or List.set throws IndexOutOfBoundsException. Only that one row is
     * rebound.
     */
    public void setVideo(int index, Video video) {
        this.videos.set(index, video);
        notifyItemChanged(index);
    }

    /**
     * Unlike removeVideoById, this does not touch the player.
     */
    public void removeVideo(int index) {
        this.videos.remove(index);
        notifyItemRemoved(index);
    }

    public Video removeVideoById(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }

        // The comparison runs only when the player's id is not -1. In that case the string id is
        // parsed with Long.parseLong, so it must be numeric or a NumberFormatException is thrown.
        // The player is reset before the row is removed.
        long playingVideoId = PlayerManager.getInstance().getCurrentVideoId();
        if (playingVideoId != -1 && playingVideoId == Long.parseLong(videoId)) {
            PlayerManager.getInstance().reset();
        }

        // Only the first video with a matching id is removed, and null is returned when none
        // matches.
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

    public List<Video> getVideos() {
        return videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType is the Video.type value returned by getItemViewType. Type 2 uses the youtube layout,
        // type 3 the recommendation strip, and 1 or any other value the feed card.
        switch (viewType) {
            case Video.TYPE_NORMAL: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_list, viewGroup, false);
                viewHolder = new VideoFeedViewHolder(view);
                break;
            }

            case Video.TYPE_RECOMMEND_SHORT_VIDEO: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_recommend_video_list, viewGroup, false);
                viewHolder = new RecommendVideosHolder(view);
                break;
            }

            case Video.TYPE_YOUTUBE: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video_list_youtube, viewGroup, false);
                viewHolder = new VideoItemViewHolder(view);
                break;
            }

            default: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_list, viewGroup, false);
                viewHolder = new VideoFeedViewHolder(view);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof VideoFeedViewHolder) {
            ((VideoFeedViewHolder) viewHolder).bind(videos.get(i));
        } else if (viewHolder instanceof VideoItemViewHolder) {
            ((VideoItemViewHolder) viewHolder).bind(videos.get(i));
        } else if (viewHolder instanceof RecommendVideosHolder) {
            ((RecommendVideosHolder) viewHolder).setVideos(videos.get(i).shortVideos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's view type is its Video.type, which onCreateViewHolder maps to a layout. The
        // empty-list branch falls back to the base class's type.
        if (!CollectionUtils.isEmpty(videos)) {
            return videos.get(position).type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
