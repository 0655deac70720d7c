/*
 * Binds one of the user's own videos into a grid cell: the cover image always, then a status label
 * or a like count chosen by the audit value. Audit -1 shows the prohibited label, removes the
 * click handler and shows a toast on each bind. Audit 0 shows the checking label. Any other value
 * shows the like count. Both of those open the detail screen with a transition.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.common.util.ToastHelper;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.utils.image.ImageLoader;

import app.news.UrlResolver;

import model.Video;

public class MyVideoHolder extends RecyclerView.ViewHolder {
    private TextView likeCountView;
    private ImageView coverView;
    private TextView statusView;
    protected View contentView;

    public MyVideoHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    /**
     * Protected so subclasses can look up more views; it runs from the constructor, before any
     * subclass field initializers.
     */
    protected void bindViews() {
        likeCountView = (TextView) itemView.findViewById(R.id.like_tv);
        coverView = (ImageView) itemView.findViewById(R.id.img_cover);
        contentView = itemView.findViewById(R.id.rlContent);
        statusView = (TextView) itemView.findViewById(R.id.tvStatus);
    }

    public void bind(final Video video) {
        // A null video leaves the cell showing whatever the previous bind set.
        if (video == null) {
            return;
        }
        ImageLoader.loadImage(
                itemView.getContext(),
                UrlResolver.resolveRelativeUrl(video.thumb),
                coverView);

        if (video.audit == -1) {
            statusView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.GONE);
            statusView.setText(R.string.video_status_prohibited);
            // Clearing the listener matters because holders are reused; otherwise a cell bound
            // earlier to a playable video would stay clickable.
            contentView.setOnClickListener(null);
            //在列表中滑动时，有审核未通过的视频时进行toast提示
            ToastHelper.showShortToast(AppContext.getContext(),
                    AppContext.getContext().getResources().getString(R.string.video_error_str));
        } else if (video.audit == 0) {
            statusView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.GONE);
            statusView.setText(R.string.video_status_checking);
            contentView.setOnClickListener(v -> ShortVideoDetailActivity.startVideoWithTransition(itemView, video.id,
                    video.audit, false));
        } else {
            statusView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(String.valueOf(video.praiseCount));
            contentView.setOnClickListener(v -> ShortVideoDetailActivity.startVideoWithTransition(itemView, video.id,
                    video.audit, false));
        }
    }
}
