/*
 * Shows the single placeholder row of the comment list, whose text reflects the list's loading
 * state; taps on the text go to the shared click listener. showState maps 1 to the loading tip, 2
 * to the error tip and any other value, including 0, to the empty tip.
 */
package com.cynefen.shortvideo.pbf.shortvideo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.shortvideo.R;

public class EmptyCommentViewHolder extends RecyclerView.ViewHolder {

    public TextView descView;
    View lineView;

    public EmptyCommentViewHolder(View itemView, final View.OnClickListener listener) {
        super(itemView);
        descView = itemView.findViewById(R.id.tv_desc);
        lineView = itemView.findViewById(R.id.view_line);
        descView.setOnClickListener(listener);
        lineView.setVisibility(View.GONE);
    }

    public void showState(int state) {
        switch (state) {

            case 1: {
                descView.setText(R.string.comment_loading_tip);
                break;
            }

            case 2: {
                descView.setText(R.string.comment_error_tip);
                break;
            }
            default:
                descView.setText(R.string.comment_empty_tip);
        }
    }
}
