/*
 * Shows one comment with its replies through BaseDataAdapter's data hooks. When a comment is set,
 * data position 0 is the comment row, position 1 is a label row, and replies follow from position
 * 2. With no comment, both of those counts are zero, so the rows collapse to the reply list alone.
 * getDataViewType, getDataCount and onBindDataViewHolder all derive positions from the same three
 * counts, so the comment and replies must be changed together with a refresh to keep them in step.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;
import com.cynefen.shortvideo.ui.viewholder.CommentHolder;
import com.cynefen.shortvideo.ui.viewholder.ReplyHolder;

import java.util.ArrayList;
import java.util.List;

import model.Comment;
import model.Reply;

/**
 * 视频评论详情
 */
public class VideoCommentAdapter extends BaseDataAdapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_COMMENT = 0;
    private final static int VIEW_TYPE_LABEL = 1;
    private final static int VIEW_TYPE_REPLY = 2;

    private List<Reply> replies = new ArrayList<>();
    private Comment comment;

    /**
     * Passed to the comment and reply holders when they are created, so it must be set before the
     * list builds its rows. Holders made earlier keep the value they received.
     */
    private VideoDetailPresenter listener;

    /**
     * Replaces the comment but appends to the existing replies. setCommentAndReplies is the method
     * that starts over.
     */
    public void addReplies(Comment comment, List<Reply> repliesList) {
        this.comment = comment;
        replies.addAll(repliesList);
        notifyDataSetChanged();
    }

    public void setCommentAndReplies(Comment comment, List<Reply> replies) {
        this.replies.clear();
        this.replies.addAll(replies);
        this.comment = comment;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Reply> getReplies() {
        return replies;
    }

    public void setListener(VideoDetailPresenter listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_COMMENT: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_video_comment_detail, parent, false);
                return new CommentHolder(itemView, listener);
            }
            case VIEW_TYPE_LABEL: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_video_comment_label, parent, false);
                // The label row has nothing to bind, so a plain anonymous ViewHolder is enough.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }
            case VIEW_TYPE_REPLY: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_video_comment_detail, parent, false);
                return new ReplyHolder(itemView, listener);
            }
        }
        return null;

    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind(comment);
        } else if (holder instanceof ReplyHolder) {
            // Example with a comment and three replies: the replies sit at positions 2 to 4, so
            // position 3 gives index 3 minus 2, which is 1. The bounds check skips binding if the
            // index falls outside the list.
            int dataIndex = position - (getHeaderCount() + getDetailCount());
            if (dataIndex >= 0 && dataIndex < replies.size()) {
                Reply reply = replies.get(dataIndex);
                ((ReplyHolder) holder).bind(reply);
            }
        }
    }

    @Override
    public int getDataViewType(int position) {

        if (position < getHeaderCount()) {
            // 头部
            return VIEW_TYPE_COMMENT;
        } else if (position < getHeaderCount() + getDetailCount()) {
            // 标签
            return VIEW_TYPE_LABEL;
        } else if (position < getHeaderCount() + getDetailCount() + getReplyCount()) {
            // 回复
            return VIEW_TYPE_REPLY;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getDataCount() {
        return replies.size() + getHeaderCount() + getDetailCount();
    }

    public int getHeaderCount() {
        return comment == null ? 0 : 1;
    }

    public int getDetailCount() {
        return comment == null ? 0 : 1;
    }

    public int getReplyCount() {
        return replies.size();
    }

    public void clear() {
        comment = null;
        replies.clear();

        notifyDataSetChanged();
    }

}
