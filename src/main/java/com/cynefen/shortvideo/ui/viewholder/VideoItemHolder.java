/*
 * Shows one video card with cover, title, play count and formatted duration, and opens
 * VideoDetailActivity for the video's id when tapped. Views are looked up once at construction;
 * every bind sets their content and replaces the click listener.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.utils.image.ImageLoader;

import model.Video;

import app.news.UrlResolver;

import app.recycler.DisplayUtils;

public class VideoItemHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView playCountView;
    public ImageView coverImage;
    public TextView durationView;

    private LinearLayout itemLayout;
    private Context context;

    public VideoItemHolder(View itemView) {
        super(itemView);
        initViews(itemView);
        // Assigned after initViews and used only in bind to load the cover.
        context = itemView.getContext();
    }

    protected void initViews(View itemView) {
        coverImage = (ImageView) itemView.findViewById(R.id.video_cover);
        titleView = (TextView) itemView.findViewById(R.id.title);
        playCountView = (TextView) itemView.findViewById(R.id.play_num);
        durationView = (TextView) itemView.findViewById(R.id.video_time);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.recommend_video_item);
    }

    public void bind(Video item) {
        // The thumb passes through UrlResolver.resolveRelativeUrl before it is handed to the image
        // loader.
        ImageLoader.loadImage(context, UrlResolver.resolveRelativeUrl(item.thumb), coverImage);
        // An empty title or play count clears the view's existing text.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(item.getPlayCountStr())) {
            playCountView.setText(item.getPlayCountStr());
        } else {
            playCountView.setText("");
        }
        // The raw duration is always formatted by DisplayUtils.formatDuration; there is no empty
        // check.
        durationView.setText(DisplayUtils.formatDuration(item.duration));

        itemLayout.setOnClickListener(v -> {
            // A null or empty id makes the tap do nothing.
            if (!TextUtils.isEmpty(item.id)) {
                VideoDetailActivity.start(v.getContext(), item.id);
            }
        });
    }

}
