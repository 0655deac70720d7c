/*
 * Holds a flat list of comments for a RecyclerView and turns it into rows: one comment row per
 * Comment, or a single placeholder row when the list is empty, whose text follows the emptyState
 * value. setComments replaces the list, addComments appends to it and clearComments empties it,
 * and each calls notifyDataSetChanged so every row is redrawn. getDataCount and getDataViewType
 * test the same emptiness, so the placeholder row and comment rows never appear together. The one
 * click listener given to the constructor is handed to each view holder this adapter creates.
 */
package com.cynefen.shortvideo.pbf.shortvideo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.viewholder.CommentWithRepliesViewHolder;
import com.cynefen.shortvideo.pbf.shortvideo.viewholder.EmptyCommentViewHolder;
import com.cynefen.shortvideo.ui.adapter.LoadMoreAdapter;
import com.cynefen.utils.CollectionUtils;

import widget.EmptyViewHolder;

import java.util.ArrayList;
import java.util.List;

import model.Comment;

public class CommentListAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {


    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_COMMENT = 1;
    public static final int VIEW_TYPE_EMPTY = 2;
    /**
     * These are the values getDataViewType returns and onCreateDataViewHolder switches on.
     */
    private static final int COMMENT_TYPE = 1;
    private static final int EMPTY_TYPE = 2;

    /**
     * Passed to EmptyCommentViewHolder.showState when the placeholder is bound. Setting it does
     * not notify, so new text shows only after the next notify or rebind.
     */
    private int emptyState = 0;
    private List<Comment> comments = new ArrayList<>();

    private View.OnClickListener clickListener;

    public CommentListAdapter(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setEmptyState(int state) {
        emptyState = state;
    }

    /**
     * Copies the items into the adapter's own list. Null or empty input leaves the list empty,
     * which switches the adapter to its single placeholder row.
     */
    public void setComments(List<Comment> comments) {
        this.comments.clear();
        if (!CollectionUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void addComments(List<Comment> comments) {
        if (!CollectionUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case COMMENT_TYPE:
                View v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment_list, parent, false);
                return new CommentWithRepliesViewHolder(v, clickListener);
            case EMPTY_TYPE: {
                View emptyView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment_empty, parent, false);
                return new EmptyCommentViewHolder(emptyView, clickListener);
            }
            default:
                return new EmptyViewHolder(parent.getContext());
        }
    }

    @Override
    public void bindDataViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A comment holder is created only for positions getDataViewType marks as comment rows,
        // which exist only while comments is non-empty, so comments.get(position) is reached only
        // for real comments.
        if (viewHolder instanceof CommentWithRepliesViewHolder) {
            ((CommentWithRepliesViewHolder) viewHolder).bind(comments.get(position));
        } else if (viewHolder instanceof EmptyCommentViewHolder) {
            ((EmptyCommentViewHolder) viewHolder).showState(emptyState);
        }
    }

    @Override
    public int getDataCount() {
        // With no comments this reports one row, the placeholder, so the empty-state text shows
        // instead of a blank list.
        return CollectionUtils.isEmpty(comments) ? 1 : comments.size();
    }

    @Override
    public int getDataViewType(int position) {
        return CollectionUtils.isEmpty(comments) ?  EMPTY_TYPE : COMMENT_TYPE;
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }
}
