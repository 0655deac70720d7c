/*
 * Shows a video row with cover, title, play count, date and duration, and forwards taps to a
 * VideoDetailPresenter. The click listener is set once in the constructor and finds its video
 * through the item view's tag, which bind refreshes on every call.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;
import com.cynefen.utils.image.ImageLoader;

import model.Video;

import app.news.UrlResolver;

import app.recycler.DisplayUtils;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView playCountView;
    private TextView dateView;
    private TextView durationView;
    private ImageView coverView;

    private VideoDetailPresenter listener;

    public VideoViewHolder(View itemView, VideoDetailPresenter listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        coverView = (ImageView) itemView.findViewById(R.id.img_cover);

        this.listener = listener;

        // The listener reads the tag at tap time, so the presenter always receives the most
        // recently bound video. A tap before any bind passes null to onVideoPraise.
        itemView.setOnClickListener(view -> {
            listener.onVideoPraise((Video) view.getTag());
        });
    }

    public void bind(Video model) {
        ImageLoader.loadImage(itemView.getContext(), UrlResolver.resolveRelativeUrl(model.thumb), coverView);

        titleView.setText(model.title);
        playCountView.setText(model.getPlayCountStr());
        dateView.setText(model.getCreateTimeStr());
        durationView.setText(DisplayUtils.formatDuration(model.duration));

        // Storing the model as the tag links the constructor's single listener to this bind;
        // skipping it would make taps report the previously bound video.
        itemView.setTag(model);
    }
}
