/*
 * Shows one reply on the comment detail screen, with avatar, name, content, time, praise count and
 * a delete action on the viewer's own replies. bind tags the detail layout, reply button, report,
 * delete and item views with the Reply and puts the user id under R.id.user_id on avatar and name,
 * for the shared click listener. Each bind installs a like listener bound to that Reply; praise
 * sends one request guarded by the liked and praising fields. Results change the Reply in place
 * and touch the views only while itemView's tag is still that same Reply, since the holder may
 * have been rebound meanwhile.
 */
package com.cynefen.shortvideo.pbf.shortvideo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.utils.image.ImageLoader;

import app.recycler.ToastUtils;

import model.Reply;

public class ReplyViewHolder extends RecyclerView.ViewHolder {
    private View detailLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private LikeButton likeButton;
    private TextView praiseCountView;
    private TextView timeView;
    private TextView deleteView;
    private TextView reportView;
    private TextView replyButton;
    private TextView descView;

    private boolean liked;
    private boolean praising;

    public ReplyViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        detailLayout = itemView.findViewById(R.id.rl_comment_detail);
        avatarView = itemView.findViewById(R.id.img_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        contentView = itemView.findViewById(R.id.tv_comment);
        likeButton = itemView.findViewById(R.id.tv_up);
        praiseCountView = itemView.findViewById(R.id.tv_up_num);
        timeView = itemView.findViewById(R.id.tv_time);
        replyButton = itemView.findViewById(R.id.tv_reply);
        reportView = itemView.findViewById(R.id.tv_report);
        descView = itemView.findViewById(R.id.tv_desc);

        deleteView = itemView.findViewById(R.id.tv_del);


        descView.setVisibility(View.GONE);
        reportView.setVisibility(View.GONE);
        // All clickable parts share one listener, which tells them apart by view and reads the
        // Reply or user id from the tags set in bind.
        detailLayout.setOnClickListener(listener);
        reportView.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
        avatarView.setOnClickListener(listener);
        nameView.setOnClickListener(listener);
    }


    public void bind(final Reply reply) {
        if (reply == null) {
            return;
        }

        detailLayout.setTag(reply);
        replyButton.setTag(reply);
        reportView.setTag(reply);
        deleteView.setTag(reply);
        // The praise callbacks compare against itemView's tag, so it must be set on every bind to
        // the reply now shown.
        itemView.setTag(reply);

        avatarView.setTag(R.id.user_id, reply.user.getUserId());
        nameView.setTag(R.id.user_id, reply.user.getUserId());

        // Reloaded per bind so praise() judges the reply now shown, not one a recycled holder
        // showed earlier.
        liked = reply.relationship.isReplyPraise();
        likeButton.setLiked(liked);
        // A fresh listener each bind captures this reply, so a toggle praises the reply on screen.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                praise(reply);
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                praise(reply);
            }
        });
        praiseCountView.setText(String.valueOf(reply.praiseCount));
        deleteView.setVisibility(reply.relationship.isSelf() ? View.VISIBLE : View.GONE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), reply.user.getAvatar(),
                avatarView,
                R.drawable.icon_default_head);


        nameView.setText(reply.user.getNickname());
        // When the reply answers another reply whose user is known, the text goes through
        // reply_somebody with that user's nickname and the content; otherwise the raw content is
        // shown.
        if (reply.reply != null && reply.reply.user != null) {
            contentView.setText(itemView.getContext().getString(R.string.reply_somebody,
                    reply.reply.user.getNickname(),
                    reply.content));
        } else {
            contentView.setText(reply.content);
        }
        timeView.setText(reply.getCreateTime());

    }

    private void praise(Reply reply) {
        if (reply == null) {
            return;
        }
        // Already praised: toast and reset. Request in flight: reset silently. Either way the
        // button returns to the Reply's stored praise state, so the toggle does not stay flipped
        // without a request.
        if (liked) {
            likeButton.setLiked(reply.relationship.isReplyPraise());
            ToastUtils.show(R.string.praise_already);
            return;
        }
        if (praising) {
            likeButton.setLiked(reply.relationship.isReplyPraise());
            return;
        }
        // Cleared in onCompleted when the request stream ends.
        praising = true;

        VideoRepository.getService()
                .praiseReply(String.valueOf(reply.videoId), reply.commentId, reply.id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    // Not an override. It updates the shared Reply in place, then the button and
                    // the count if this holder still shows that reply.
                    public void onSuccess(Void aVoid) {
                        reply.relationship.setIsReplyPraise(true);
                        reply.praiseCount += 1;
                        // The Reply changes either way, for example a count of 2 becomes 3; liked
                        // is set only when this holder still shows it, because liked belongs to
                        // the holder, not the reply.
                        if (itemView.getTag() != reply) {
                            return;
                        }
                        liked = true;
                        likeButton.setLiked(reply.relationship.isReplyPraise());
                        praiseCountView.setText(String.valueOf(reply.praiseCount));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // After a failure the button goes back to the stored praise state, but
                        // only when this holder still shows the reply.
                        if (itemView.getTag() == reply) {
                            likeButton.setLiked(reply.relationship.isReplyPraise());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        praising = false;
                    }
                });
    }
}
