/*
 * Lays out the detail screen for one comment: a detail row for the comment itself, a label row,
 * then one row per reply. The comment field controls the first two rows; with comment null,
 * getHeaderCount and getLabelCount both return 0 and only replies are counted.
 * setCommentWithReplies replaces the replies, appendReplies adds to them and clearAll drops both,
 * each followed by notifyDataSetChanged. getDataViewType and bindDataViewHolder use the same
 * offset of header plus label rows to map a position onto a reply index.
 */
package com.cynefen.shortvideo.pbf.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.viewholder.CommentViewHolder;
import com.cynefen.shortvideo.pbf.shortvideo.viewholder.ReplyViewHolder;
import com.cynefen.shortvideo.ui.adapter.LoadMoreAdapter;
import com.cynefen.utils.CollectionUtils;

import widget.EmptyViewHolder;

import java.util.ArrayList;
import java.util.List;

import model.Comment;
import model.Reply;

public class ReplyListAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {


    private static final int VIEW_TYPE_DETAIL = 0;
    private static final int VIEW_TYPE_LABEL = 1;
    private static final int VIEW_TYPE_REPLY = 2;

    private Comment comment;
    private List<Reply> replies = new ArrayList<>();
    private View.OnClickListener clickListener;

    public ReplyListAdapter(View.OnClickListener listener) {
        clickListener = listener;
    }

    //追加数据
    public void appendReplies(Comment comment, List<Reply> replies) {
        // The comment is replaced even when appending, so the detail row shows the comment from
        // the latest call while earlier replies are kept.
        this.comment = comment;
        if (!CollectionUtils.isEmpty(replies)) {
            this.replies.addAll(replies);
        }

        notifyDataSetChanged();
    }

    //重新设置数据
    public void setCommentWithReplies(Comment comment, List<Reply> replies) {
        this.replies.clear();
        if (!CollectionUtils.isEmpty(replies)) {
            this.replies.addAll(replies);
        }
        this.comment = comment;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case (VIEW_TYPE_DETAIL): {
                View v =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment_detail, parent, false);
                return new CommentViewHolder(v, clickListener);
            } case (VIEW_TYPE_LABEL): {
                View labelView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_video_comment_label, parent, false);
                // The label row binds no data, so a plain anonymous ViewHolder around the inflated
                // label layout is enough; bindDataViewHolder matches neither branch for it.
                return new RecyclerView.ViewHolder(labelView) {};
            }
            case (VIEW_TYPE_REPLY): {
                // Replies inflate the same layout as the comment detail row and differ only in
                // their holder class.
                View replyView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_comment_detail, parent, false);
                return new ReplyViewHolder(replyView, clickListener);
            }
            default:
                return new EmptyViewHolder(parent.getContext());
        }
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentViewHolder) {

            ((CommentViewHolder) holder).bind(comment);

        } else if (holder instanceof ReplyViewHolder) {
            // Example: with a comment set, detail and label take positions 0 and 1, so position 2
            // maps to replies index 0. An index outside the list returns without binding.
            int index = position - (getHeaderCount() + getLabelCount());
            if (index < 0 || index >= replies.size()) {
                return;
            }
            ((ReplyViewHolder)holder).bind(replies.get(index));
        }

    }

    @Override
    public int getDataViewType(int position) {

        // Rows are picked by position range: below header count the detail row, then the label,
        // then replies. Example with a comment and 3 replies: 0 detail, 1 label, 2 to 4 replies.
        if (position < getHeaderCount()) {
            return VIEW_TYPE_DETAIL;
        } else if (position < getHeaderCount() + getLabelCount()) {
            return VIEW_TYPE_LABEL;
        } else if (position < getHeaderCount() + getLabelCount() + getReplyCount()) {
            return VIEW_TYPE_REPLY;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getDataCount() {

        // One row each for detail and label when comment is non-null, plus one per reply; a
        // comment with 3 replies gives 5.
        return replies.size() + getHeaderCount() + getLabelCount();
    }


    /**
     * 获取评论数量
     */
    public int getHeaderCount() {
        return comment == null ? 0 : 1;
    }

    public int getLabelCount() {
        return comment == null ? 0 : 1;
    }

    public int getReplyCount() {
        return replies.size();
    }

    /**
     * 清空数据
     */
    public void clearAll() {
        // Nulling comment also removes the detail and label rows, since both counts depend on it.
        comment = null;
        replies.clear();
        notifyDataSetChanged();
    }
}
