/*
 * Backs a RecyclerView of short videos: one full item per Video plus, while more may follow, a
 * footer row after the last video. addVideo and addVideos append, replaceVideos resets,
 * removeVideo drops one by id, and updateVideo copies praise state into the stored video without
 * notifying. The noMore flag drives both getItemCount and getItemViewType, so the footer row is
 * counted only while noMore is false and the list is not empty. Each video row is bound with the
 * activity and the inverse of interactive as the bottom visibility.
 */
package com.cynefen.shortvideo.pbf.shortvideo.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.viewholder.VideoDetailViewHolder;
import com.cynefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import model.Video;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getVideos returns this same list, so callers that change it go around the adapter's notify
     * calls.
     */
    private List<Video> videos;
    private Activity activity;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOT = 1;

    // When true, the bottom part of each video item is hidden
    private boolean interactive;

    public VideoListAdapter(Activity activity, boolean interactive) {
        this.activity = activity;
        this.videos = new ArrayList<>();
        this.interactive = interactive;
    }

    public void addVideo(Video video) {
        if (video != null) {
            videos.add(video);
            notifyDataSetChanged();
        }
    }

    public void addVideos(List<Video> videos) {
        if (!CollectionUtils.isEmpty(videos)) {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }
    }

    public void replaceVideos(List<Video> videos) {
        this.videos.clear();
        if (!CollectionUtils.isEmpty(videos)) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    /**
     * setNoMore does not notify; the item count and footer change only on the next refresh of the
     * list.
     */
    private boolean noMore = false;

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Only the first video with a matching id is removed, and that single position is reported
     * with notifyItemRemoved so other rows keep their views. A null or empty id does nothing.
     */
    public void removeVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        for (int i = 0; i < videos.size(); i++) {
            if (videoId.equals(videos.get(i).id)) {
                videos.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index videos.size(), just past the last video; once noMore is true
        // every position is a video item.
        if (!noMore && position == videos.size()) {
            return VIEW_TYPE_FOOT;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FOOT) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video_foot, parent, false);
            return new FootViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video, parent, false);

            return new VideoDetailViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position lies outside [0, size), so it is skipped here; footer holders need
        // no binding.
        if (position >= 0 && position < videos.size()) {
            if (holder instanceof VideoDetailViewHolder) {
                ((VideoDetailViewHolder) holder).bind(activity, videos.get(position), !interactive);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 videos with noMore false gives 11 rows, the last being the footer; with
        // noMore true, or with no videos, no footer is counted.
        if (videos.size() > 0 && !noMore) {
            return 1 + videos.size();
        } else {
            return videos.size();
        }
    }

    /**
     * Copies praise data into the first stored video with the same id, changing it in place. No
     * notify call is made, so a visible row shows the new values only after it is rebound. Null
     * video, empty id or empty list return early.
     */
    public void updateVideo(Video video) {
        if (video == null) {
            return;
        }
        if (TextUtils.isEmpty(video.id)) {
            return;
        }
        if (videos == null || videos.size() <= 0) {
            return;
        }
        for (Video item: videos) {
            if (item != null) {
                if (video.id.equals(item.id)) {
                    // The praise flag is copied only when both videos carry a relationship;
                    // praiseCount is copied either way.
                    if (item.relationship != null && video.relationship != null) {
                        item.relationship.setIsVideoPraise(video.relationship.isVideoPraise());
                    }
                    item.praiseCount = video.praiseCount;
                    return;
                }
            }
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }
}
