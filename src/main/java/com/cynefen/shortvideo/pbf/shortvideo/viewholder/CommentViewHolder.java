/*
 * Shows one comment in full on the comment detail screen: avatar, name, text, time, praise total
 * and a delete action for the viewer's own comment. bind fills the views from a Comment, tags the
 * like, report and delete views with it and puts the user id under R.id.user_id on avatar and
 * name, so the shared click listener can tell what was tapped. A like toggle calls praise, which
 * sends one praise request and, on success, marks the comment praised and raises its count. The
 * liked field, set by bind and by a successful praise, blocks repeat praises.
 */
package com.cynefen.shortvideo.pbf.shortvideo.viewholder;

import android.graphics.Color;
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

import model.Comment;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private LikeButton likeButton;
    private TextView praiseCountView;
    private TextView timeView;
    private TextView deleteView;
    private TextView reportView;
    private TextView replyView;
    private TextView descView;

    private boolean liked;
    private boolean praising;

    public CommentViewHolder(View itemView, final View.OnClickListener listener) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.img_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        contentView = itemView.findViewById(R.id.tv_comment);
        // Lets long comments wrap up to 100 lines in this full view.
        contentView.setMaxLines(100);
        likeButton = itemView.findViewById(R.id.tv_up);
        praiseCountView = itemView.findViewById(R.id.tv_up_num);
        timeView = itemView.findViewById(R.id.tv_time);

        replyView = itemView.findViewById(R.id.tv_reply);
        // Reply and report entries, the like button and its count are hidden here, so the praise
        // total is shown through descView.
        replyView.setVisibility(View.GONE);

        reportView = itemView.findViewById(R.id.tv_report);
        descView = itemView.findViewById(R.id.tv_desc);

        deleteView = itemView.findViewById(R.id.tv_del);


        itemView.setBackgroundColor(Color.WHITE);


        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The Comment is read from the button's tag set in bind, because this listener is
                // attached once in the constructor while the holder may be rebound to other
                // comments.
                Comment comment = (Comment) likeButton.getTag();
                praise(comment);
                // After praise starts, the shared listener also receives the like button, so the
                // screen can react to the toggle.
                listener.onClick(CommentViewHolder.this.likeButton);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Comment comment = (Comment) likeButton.getTag();

                praise(comment);
                listener.onClick(CommentViewHolder.this.likeButton);
            }
        });
        reportView.setVisibility(View.GONE);
        reportView.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
        avatarView.setOnClickListener(listener);
        nameView.setOnClickListener(listener);

        praiseCountView.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
    }

    private void praise(final Comment comment) {
        if (comment == null) {
            return;
        }
        // Once praised, a second toggle shows a toast and resets the button to the comment's
        // stored praise state instead of sending another request.
        if (liked) {
            ToastUtils.show(R.string.praise_already);
            likeButton.setLiked(comment.relationship.isCommentPraise());
            return;
        }
        // Cleared again in onCompleted when the request stream ends.
        praising = true;

        VideoRepository.getService()
                .praiseComment(comment.videoId, comment.id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        // onSuccess is a plain method, not an override; onNext calls it so the
                        // success path runs when the request emits.
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void aVoid) {
                        liked = true;
                        // The Comment object itself changes, so the new state stays with the data
                        // and is seen again on rebind; a count of 4 becomes 5.
                        comment.relationship.setIsCommentPraise(true);
                        comment.praiseCount += 1;

                        likeButton.setLiked(comment.relationship.isCommentPraise());
                        praiseCountView.setText(comment.getPraiseCountStr());
                        descView.setText(itemView.getContext().getString(R.string.praise_count, comment.getPraiseCountStr()));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Failure is only logged.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        praising = false;
                    }
                });
    }

    public void bind(final Comment comment) {
        if (comment == null) {
            return;
        }

        // Reloaded on each bind, so a holder reused for another comment starts from that comment's
        // own praise state.
        liked = comment.relationship.isCommentPraise();
        likeButton.setTag(comment);
        reportView.setTag(comment);
        deleteView.setTag(comment);

        avatarView.setTag(R.id.user_id, comment.user.getUserId());
        nameView.setTag(R.id.user_id, comment.user.getUserId());
        likeButton.setLiked(liked);
        praiseCountView.setText(comment.getPraiseCountStr());
        // Delete is shown only when the relationship marks the comment as the viewer's own.
        deleteView.setVisibility(comment.relationship.isSelf() ? View.VISIBLE : View.GONE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), comment.user.getAvatar(),
                avatarView,
                R.drawable.icon_default_head);
        nameView.setText(comment.user.getNickname());

        contentView.setText(comment.content);
        descView.setText(itemView.getContext().getString(R.string.praise_count, comment.getPraiseCountStr()));
        timeView.setText(comment.getCreateTimeStr());
    }
}
