/*
 * Binds a plain video tile: the title text and a thumbnail whose URL, which may be relative, is
 * resolved by UrlResolver before loading. The Context is captured once at construction and reused
 * for every image load, and thumbView is public so outside code can reach it.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.content.Context;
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

public class SimpleVideoHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    public ImageView thumbView;
    private RelativeLayout contentLayout;
    private Context context;

    public SimpleVideoHolder(View view) {
        super(view);
        context = view.getContext();
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tvTitle);
        contentLayout = itemView.findViewById(R.id.rlContent);
        thumbView = itemView.findViewById(R.id.ivThumb);
    }

    public void bind(Video item) {
        // An empty or null title is set to an empty string explicitly, which clears any text left
        // from a recycled bind.
        if(TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            titleView.setText(item.title);
        }
        ImageLoader.loadImage(context, UrlResolver.resolveRelativeUrl(item.thumb), thumbView);
    }
}
