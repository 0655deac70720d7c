/*
 * Shows one video's title, date and play count in a recycled list row whose detail section can be
 * opened and closed. Taps on the arrow icon or on the title call toggleExpand. toggleExpand
 * switches the title line limit, the icon rotation and the detail visibility together. bind puts
 * every row back in the closed state, so a reused holder never keeps another video's open state.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;

import model.Video;

public class ExpandableVideoHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView dateView;
    private TextView playCountView;
    private ImageView expandIcon;
    private LinearLayout detailView;
    /**
     * Records whether the detail section is open; toggleExpand reads it to choose the direction,
     * so it must match what is on screen.
     */
    private boolean expanded = false;

    public ExpandableVideoHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
        expandIcon = (ImageView) itemView.findViewById(R.id.img_expand);
        detailView = (LinearLayout) itemView.findViewById(R.id.ll_detail);
        detailView.setVisibility(View.GONE);

        expandIcon.setOnClickListener(v -> toggleExpand());
        titleView.setOnClickListener(v -> toggleExpand());
    }

    public void bind(Video video) {
        // The video is stored as the count view's tag so the bound item can be read back from that
        // view.
        this.playCountView.setTag(video);
        this.titleView.setText(video.title);
        this.dateView.setText(itemView.getContext().getString(R.string.video_date, video.getCreateTimeStr()));
        this.playCountView.setText(itemView.getContext().getString(R.string.video_view_count,
                video.getPlayCountStr()));

        this.titleView.setMaxLines(1);
        ObjectAnimator.ofFloat(expandIcon, "rotation", -180, 0).start();
        detailView.setVisibility(View.GONE);
        expanded = false;
    }

    private void toggleExpand() {
        if (expanded) {
            titleView.setMaxLines(1);
            ObjectAnimator.ofFloat(expandIcon, "rotation", -180, 0).start();
            detailView.setVisibility(View.GONE);
        } else {
            titleView.setMaxLines(2);
            ObjectAnimator.ofFloat(expandIcon, "rotation", 0, 180).start();
            detailView.setVisibility(View.VISIBLE);
        }
        expanded = !expanded;
    }
}
