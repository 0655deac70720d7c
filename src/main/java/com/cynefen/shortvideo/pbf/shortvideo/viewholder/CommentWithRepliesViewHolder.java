/*
 * Renders one comment row in the comment list: avatar, name, text, time, reply count label and a
 * delete action for the viewer's own comment. bind tags the root, item, show-all, like and delete
 * views with the Comment and puts the user id under R.id.user_id on avatar and name, so the single
 * click listener can resolve what was tapped. The like listener is replaced on every bind and
 * captures that bind's Comment; praise checks the liked and praising fields before sending one
 * praise request and updates the Comment in place on success. The replies preview layout is hidden
 * on each bind.
 */
package com.cynefen.shortvideo.pbf.shortvideo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.im.helper.FaceUtil;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.utils.image.ImageLoader;

import app.recycler.ToastUtils;

import model.Comment;

public class CommentWithRepliesViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private LikeButton likeButton;
    private TextView praiseCountView;
    private TextView timeView;
    private TextView deleteView;

    private TextView replyCountView;
    private TextView replyLineOneView;
    private TextView replyLineTwoView;
    private TextView showAllView;
    private LinearLayout repliesLayout;
    private ImageView arrowView;
    private View separatorLine;
    /**
     * The row body, rl_comment; taps on it reach the shared listener with the Comment tag set in
     * bind.
     */
    private View rootView;


    private boolean liked;
    private boolean praising;

    public CommentWithRepliesViewHolder(View itemView, final View.OnClickListener listener) {
        super(itemView);
        separatorLine = itemView.findViewById(R.id.view_line);
        rootView = itemView.findViewById(R.id.rl_comment);
        avatarView = itemView.findViewById(R.id.img_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        contentView = itemView.findViewById(R.id.tv_comment);
        likeButton = itemView.findViewById(R.id.tv_up);
        praiseCountView = itemView.findViewById(R.id.tv_up_num);
        timeView = itemView.findViewById(R.id.tv_time);
        replyCountView = itemView.findViewById(R.id.tv_reply);
        showAllView = itemView.findViewById(R.id.tv_show_all);
        repliesLayout = itemView.findViewById(R.id.rl_reply);
        arrowView = itemView.findViewById(R.id.img_arrow);
        deleteView = itemView.findViewById(R.id.tv_del);

        replyLineOneView = itemView.findViewById(R.id.tv_reply_content_line_one);
        replyLineTwoView = itemView.findViewById(R.id.tv_reply_content_line_two);

        // Every clickable child uses the same listener, which must tell them apart by view and
        // read the Comment or user id from the tags set in bind.
        rootView.setOnClickListener(listener);
        showAllView.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
        avatarView.setOnClickListener(listener);
        nameView.setOnClickListener(listener);


        // bind updates their state but not their visibility, so both stay hidden.
        praiseCountView.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
    }

    private void praise(final Comment comment) {
        if (comment == null) {
            return;
        }
        // Already praised: toast and snap the button back to the stored state. Already sending:
        // snap back without a toast, so fast repeated taps send only one request.
        if (liked) {
            likeButton.setLiked(comment.relationship.isCommentPraise());
            ToastUtils.show(R.string.praise_already);
            return;
        }
        if (praising) {
            likeButton.setLiked(comment.relationship.isCommentPraise());
            return;
        }
        // Reset in onCompleted once the request stream ends.
        praising = true;

        VideoRepository.getService()
                .praiseComment(comment.videoId, comment.id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void aVoid) {
                        liked = true;
                        // Changes the shared Comment, so a later bind of the same comment sees it
                        // praised with the count raised by one, for example 7 to 8.
                        comment.relationship.setIsCommentPraise(true);
                        comment.praiseCount += 1;
                        likeButton.setLiked(comment.relationship.isCommentPraise());
                        praiseCountView.setText(comment.getPraiseCountStr());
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
        showAllView.setTag(comment);
        itemView.setTag(comment);
        likeButton.setTag(comment);
        deleteView.setTag(comment);
        rootView.setTag(comment);
        avatarView.setTag(R.id.user_id, comment.user.getUserId());
        nameView.setTag(R.id.user_id, comment.user.getUserId());
        // The reply count string is passed as the argument of the author_replies resource.
        replyCountView.setText(
                itemView.getContext().getString(R.string.author_replies, comment.getReplyCountStr()));

        // Reloaded per bind so praise() judges the comment now shown, not one a recycled holder
        // showed earlier.
        liked = comment.relationship.isCommentPraise();

        likeButton.setLiked(liked);
        praiseCountView.setText(comment.getPraiseCountStr());
        // A new listener per bind captures this bind's comment, so a toggle always praises the
        // comment currently shown.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                praise(comment);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                praise(comment);
            }
        });


        // Hidden on every bind, so the reply preview lines and arrow stay out of view for each
        // comment.
        repliesLayout.setVisibility(View.GONE);

        deleteView.setVisibility(comment.relationship.isSelf() ? View.VISIBLE : View.GONE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), comment.user.getAvatar(),
                avatarView,
                R.drawable.icon_default_head);

        nameView.setText(comment.user.getNickname());

        FaceUtil.setFaceText(contentView, comment.content);
        timeView.setText(comment.getCreateTimeStr());


    }

    // Styles the "nickname:" prefix of a reply line
    private CharSequence buildReplyText(String nickname, String content) {
        // An empty nickname is used as it is with no colon; otherwise a colon is appended. For
        // "Ann" and "hi" the text is "Ann:hi" with the style over the 4 characters "Ann:".
        String nickNameStr = (TextUtils.isEmpty(nickname)) ? nickname : nickname + ":";
        SpannableString spannableStr = new SpannableString(nickNameStr + content);
        TextAppearanceSpan textAppearanceSpan =
                new TextAppearanceSpan(this.itemView.getContext(), R.style.text_author_reply);
        // EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text later inserted at either edge
        // of the prefix.
        spannableStr.setSpan(textAppearanceSpan, 0, nickNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableStr;
    }
}
