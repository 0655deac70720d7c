/*
 * Holds the tappable description row of the comment list. Tapping its text asks the presenter to
 * open comment input with TYPE_COMMENT, and the adapter can show or remove the divider below it.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;

public class CommentDescHolder extends RecyclerView.ViewHolder{

    TextView descView;
    View lineView;

    public CommentDescHolder(View view, VideoDetailPresenter listener) {
        super(view);
        descView = view.findViewById(R.id.tv_desc);
        lineView = view.findViewById(R.id.view_line);
        descView.setOnClickListener(v -> listener.openCommentInput(VideoDetailPresenter.TYPE_COMMENT));
    }

    public void setLineVisible(boolean lineVisible) {
        // GONE rather than INVISIBLE, so a hidden divider takes up no space.
        lineView.setVisibility(lineVisible ? View.VISIBLE : View.GONE);
    }
}
