/*
 * Binds one reply row under a comment. bind tags the row, reply, report and delete views with the
 * Reply, and the avatar and name with the user id, so the constructor's listeners act on the
 * current reply. Tapping the row marks the reply as the target and opens comment input with
 * TYPE_OTHER. The like listener is rebuilt on each bind and feeds onPraise. That method sends one
 * praise request per bind, keyed by the reply's commentId and id, then raises the shown count.
 */
package com.cynefen.shortvideo.ui.viewholder;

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

import model.Reply;

public class ReplyHolder extends RecyclerView.ViewHolder {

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
    private boolean praised;

    private VideoDetailPresenter listener;

    public ReplyHolder(View view, VideoDetailPresenter listener) {
        super(view);
        avatarView = view.findViewById(R.id.img_avatar);
        nameView = view.findViewById(R.id.tv_name);
        contentView = view.findViewById(R.id.tv_comment);
        likeButton = view.findViewById(R.id.tv_up);
        praiseCountView = view.findViewById(R.id.tv_up_num);
        timeView = view.findViewById(R.id.tv_time);
        replyView = view.findViewById(R.id.tv_reply);
        reportView = view.findViewById(R.id.tv_report);
        descView = view.findViewById(R.id.tv_desc);
        deleteView = view.findViewById(R.id.tv_del);
        // The praise description line stays hidden for replies, and onPraise never updates it.
        descView.setVisibility(View.GONE);
        this.listener = listener;
        reportView.setVisibility(View.GONE);
        reportView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Reply) {
                listener.onReplyDelete((Reply)tag);
            }
        });
        deleteView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Reply) {
                listener.onReplyPraise((Reply)tag);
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
        itemView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Reply) {
                // Order matters: the reply goes to onReplyClicked before the input is opened with
                // TYPE_OTHER.
                listener.onReplyClicked((Reply) tag);
                listener.openCommentInput(VideoDetailPresenter.TYPE_OTHER);
            }
        });
    }

    private void onPraise(Reply reply) {
        if (reply == null) {
            return;
        }
        // After one praise, further toggles show the already-praised toast and restore the button
        // from the reply's relationship flag.
        if(praised) {
            ToastUtils.show(R.string.praise_already);
            likeButton.setLiked(reply.relationship.isReplyPraise());
            return;
        } else {
            listener.praiseReply(reply.commentId, reply.id);
        }
        this.praised = true;
        reply.relationship.setIsReplyPraise(true);
        reply.praiseCount += 1;
        likeButton.setLiked(reply.relationship.isReplyPraise());
        // Shows the raw number, so 12 becomes "13", rather than the formatted count string that
        // comment holders use.
        praiseCountView.setText(String.valueOf(reply.praiseCount));
    }

    public void bind(Reply item) {
        if (item == null) {
            return;
        }
        itemView.setTag(item);
        replyView.setTag(item);
        reportView.setTag(item);
        deleteView.setTag(item);
        itemView.setTag(item);
        avatarView.setTag(R.id.user_id, item.user.getUserId());
        nameView.setTag(R.id.user_id, item.user.getUserId());
        // Re-read on each bind so a recycled holder never keeps the previous reply's praise state.
        praised = item.relationship.isReplyPraise();
        likeButton.setLiked(praised);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onPraise(item);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onPraise(item);
            }
        });
        praiseCountView.setText(String.valueOf(item.praiseCount));
        deleteView.setVisibility(item.relationship.isSelf() ? View.VISIBLE : View.GONE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), item.user.getAvatar(),
                avatarView, R.drawable.icon_default_head);
        nameView.setText(item.user.getNickname());
        // When this reply answers another reply whose user is known, the content is wrapped in the
        // reply_somebody format with that user's nickname. Otherwise the content is shown as is.
        if(item.reply != null && item.reply.user != null) {
            contentView.setText(itemView.getContext().getString(R.string.reply_somebody, item.reply.user.getNickname(), item.content));
        } else {
            contentView.setText(item.content);
        }
        timeView.setText(item.getCreateTime());
    }
}
