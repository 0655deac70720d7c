/*
 * Binds a video card in a feed: the title, a formatted play count and a thumbnail loaded from a
 * resolved URL. The thumbnail, content layout and no-interest views are public, so code outside
 * the holder can reach them directly.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.news.UrlResolver;

import com.cynefen.shortvideo.R;
import com.cynefen.utils.image.ImageLoader;

import model.Video;

public class VideoCardHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    public ImageView thumbView;
    public RelativeLayout contentLayout;
    private TextView playCountView;
    public TextView noInterestView;

    public VideoCardHolder(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tvTitle);
        thumbView = itemView.findViewById(R.id.ivThumb);
        contentLayout = itemView.findViewById(R.id.rlContent);
        playCountView = itemView.findViewById(R.id.tvPlayCount);
        noInterestView = itemView.findViewById(R.id.tvNoInterest);
    }

    public void bind(Video item) {
        // An empty or null title clears the text explicitly instead of leaving a recycled card's
        // title.
        if (TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            titleView.setText(item.title);
        }
        playCountView.setText(item.getPlayCountStr());
        // The play-count view only supplies the Context, which is the same one any view in this
        // item would give.
        ImageLoader.loadImage(playCountView.getContext(),
                UrlResolver.resolveRelativeUrl(item.thumb), thumbView);
    }
}
