/*
 * Wraps one video row around its ShortVideoDetailView and forwards the activity, video and bottom
 * visibility to it on bind. Activity, video and visibility are set on every bind, while the audit
 * value is passed only for a non-null video.
 */
package com.cynefen.shortvideo.pbf.shortvideo.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;

import model.Video;

public class VideoDetailViewHolder extends RecyclerView.ViewHolder {

    private ShortVideoDetailView playerView;

    public VideoDetailViewHolder(View itemView) {
        super(itemView);
        playerView = itemView.findViewById(R.id.vShortPlayerView);
    }

    public void bind(Activity activity,
                     Video video, boolean bottomVisible) {
        playerView.setActivity(activity);
        playerView.setVideo(video);
        playerView.setBottomVisible(bottomVisible);
        if (video != null) {
            playerView.setVideoAudit(video.audit);
        }
    }


}
