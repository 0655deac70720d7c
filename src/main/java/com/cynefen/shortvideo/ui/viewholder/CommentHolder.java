/*
 * Binds a single comment row and handles praising it locally. bind copies the comment's praise
 * state into the praised flag. It stores the Comment as a tag on the like, report and delete views
 * and the user id on the avatar and name. This lets the listeners, which the constructor sets up
 * once, act on whichever comment is currently bound. A like-button toggle runs onPraise, which
 * sends at most one praise request per bind and then updates the comment object and both count
 * texts in place.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ToastUtils;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;
import com.cynefen.utils.image.ImageLoader;

import model.Comment;

public class CommentHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView replyView;
    private TextView reportView;
    private TextView timeView;
    private TextView praiseCountView;
    private TextView descView;
    private LikeButton likeButton;
    private TextView deleteView;
    /**
     * True once the bound comment is praised, either from its data at bind time or after a praise
     * made in this holder. It gates onPraise, so only the first toggle sends a request.
     */
    private boolean praised;

    private VideoDetailPresenter listener;

    public CommentHolder(View view, VideoDetailPresenter listener) {
        super(view);
        avatarView = view.findViewById(R.id.img_avatar);
        nameView = view.findViewById(R.id.tv_name);
        contentView = view.findViewById(R.id.tv_comment);
        // Caps the comment text at 100 visible lines.
        contentView.setMaxLines(100);
        likeButton = view.findViewById(R.id.tv_up);
        praiseCountView = view.findViewById(R.id.tv_up_num);
        timeView = view.findViewById(R.id.tv_time);
        replyView = view.findViewById(R.id.tv_reply);
        replyView.setVisibility(View.GONE);
        reportView = view.findViewById(R.id.tv_report);
        descView = view.findViewById(R.id.tv_desc);
        deleteView = view.findViewById(R.id.tv_del);
        itemView.setBackgroundColor(Color.WHITE);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The comment is read from the tag set in bind, because this listener is created
                // once and outlives each bind.
                Comment data = (Comment) likeButton.getTag();
                onPraise(data);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Comment data = (Comment) likeButton.getTag();
                onPraise(data);
            }
        });
        reportView.setVisibility(View.GONE);
        this.listener = listener;
        reportView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Comment) {
                listener.onCommentDelete((Comment)tag);
            }
        });
        deleteView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Comment) {
                listener.onCommentPraise((Comment)tag);
            }
        });
        avatarView.setOnClickListener(v -> {
            Object object = v.getTag(R.id.user_id);
            if (object instanceof String) {
                listener.onCopyText((String) object);
            }
        });
        nameView.setOnClickListener(v -> {
            Object object = v.getTag(R.id.user_id);
            if (object instanceof String) {
                listener.onCopyText((String) object);
            }
        });
    }

    private void onPraise(Comment comment) {
        if (comment == null) {
            return;
        }
        // Both liked and unLiked land here. After a praise, any further toggle, such as an unlike,
        // shows the already-praised toast and resets the button to the comment's stored praise
        // state, so a praise cannot be undone from this row.
        if(praised) {
            ToastUtils.show(R.string.praise_already);
            likeButton.setLiked(comment.relationship.isCommentPraise());
            return;
        } else {
            listener.praiseComment(comment.id);
        }
        this.praised = true;
        comment.relationship.setIsCommentPraise(true);
        // The count is raised directly: a praiseCount of 4 becomes 5, and both the short count and
        // the praise_count description are refreshed from it.
        comment.praiseCount += 1;
        likeButton.setLiked(comment.relationship.isCommentPraise());
        praiseCountView.setText(comment.getPraiseCountStr());
        descView.setText(itemView.getContext().getString(R.string.praise_count, comment.getPraiseCountStr()));
    }

    public void bind(Comment item) {
        if (item == null) {
            return;
        }
        // Re-read on every bind because holders are recycled, so the flag from a previous comment
        // never carries over.
        praised = item.relationship.isCommentPraise();
        likeButton.setTag(item);
        reportView.setTag(item);
        deleteView.setTag(item);
        // The avatar and name listeners only call onCopyText when this tag is a String.
        avatarView.setTag(R.id.user_id, item.user.getUserId());
        nameView.setTag(R.id.user_id, item.user.getUserId());
        likeButton.setLiked(praised);
        praiseCountView.setText(item.getPraiseCountStr());
        deleteView.setVisibility(item.relationship.isSelf() ? View.VISIBLE : View.GONE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), item.user.getAvatar(),
                avatarView, R.drawable.icon_default_head);
        nameView.setText(item.user.getNickname());
        contentView.setText(item.content);
        descView.setText(itemView.getContext().getString(R.string.praise_count, item.getPraiseCountStr()));
        timeView.setText(item.getCreateTimeStr());
    }
}
