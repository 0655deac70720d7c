/*
 * Binds a top-level comment together with a preview of up to two of its replies. bind stores the
 * Comment as a tag on the whole row, the show-all link and the like and delete views, so the
 * constructor's listeners resolve the current comment. Tapping the row or show-all reports the
 * comment as clicked to the presenter and then calls loadComments(false). The like listener is
 * instead rebuilt on every bind around the bound item. It feeds onPraise, which allows one praise
 * request per bind and updates the shown count in place.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.ToastUtils;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.im.helper.FaceUtil;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.image.ImageLoader;

import model.Comment;
import model.Reply;

public class CommentWithRepliesHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView replyView;
    private ImageView arrowView;
    private TextView timeView;
    private View lineView;
    private TextView praiseCountView;
    private TextView deleteView;
    private LikeButton likeButton;
    private LinearLayout repliesLayout;
    private TextView replyLineOne;
    private TextView replyLineTwo;
    private TextView showAllView;
    private boolean praised;
    private VideoDetailPresenter listener;

    public CommentWithRepliesHolder(View view, VideoDetailPresenter listener) {
        super(view);
        lineView = view.findViewById(R.id.view_line);
        avatarView = view.findViewById(R.id.img_avatar);
        nameView = view.findViewById(R.id.tv_name);
        contentView = view.findViewById(R.id.tv_comment);
        likeButton = view.findViewById(R.id.tv_up);
        praiseCountView = view.findViewById(R.id.tv_up_num);
        timeView = view.findViewById(R.id.tv_time);
        replyView = view.findViewById(R.id.tv_reply);
        showAllView = view.findViewById(R.id.tv_show_all);
        repliesLayout = view.findViewById(R.id.rl_reply);
        arrowView = view.findViewById(R.id.img_arrow);
        deleteView = view.findViewById(R.id.tv_del);
        replyLineOne = view.findViewById(R.id.tv_reply_content_line_one);
        replyLineTwo = view.findViewById(R.id.tv_reply_content_line_two);
        this.listener = listener;
        // The row and show-all taps follow the same order: onCommentClicked with the tagged
        // comment first, then loadComments(false).
        itemView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Comment) {
                listener.onCommentClicked((Comment)tag);
                listener.loadComments(false);
            }
        });
        showAllView.setOnClickListener(v -> {
            Object tag = v.getTag();
            if(tag instanceof Comment) {
                listener.onCommentClicked((Comment)tag);
                listener.loadComments(false);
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
        // Unlike the CommentHolder version, a null relationship also makes this a no-op, matching
        // bind's fallback for a missing relationship.
        if (comment == null || comment.relationship == null) {
            return;
        }
        // After one praise, later toggles are refused. The button snaps back to the stored praise
        // state and the already-praised toast is shown.
        if(praised) {
            likeButton.setLiked(comment.relationship.isCommentPraise());
            ToastUtils.show(R.string.praise_already);
            return;
        } else {
            listener.praiseComment(comment.id);
        }
        this.praised = true;
        comment.relationship.setIsCommentPraise(true);
        comment.praiseCount += 1;
        likeButton.setLiked(comment.relationship.isCommentPraise());
        // Only the like count text is refreshed here. This layout has no separate praise
        // description line.
        praiseCountView.setText(comment.getPraiseCountStr());
    }

    public void bind(Comment item) {
        if (item == null) {
            return;
        }
        showAllView.setTag(item);
        itemView.setTag(item);
        likeButton.setTag(item);
        deleteView.setTag(item);
        // When user is null, the avatar, name and user-id tags are reset to their defaults.
        if(item.user != null) {
            ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), item.user.getAvatar(),
                    avatarView, R.drawable.icon_default_head);
            nameView.setText(item.user.getNickname());
            avatarView.setTag(R.id.user_id, item.user.getUserId());
            nameView.setTag(R.id.user_id, item.user.getUserId());
        } else {
            avatarView.setImageResource(R.drawable.icon_default_head);
            nameView.setText(null);
            avatarView.setTag(R.id.user_id, null);
            nameView.setTag(R.id.user_id, null);
        }
        // The text is set even when there are no replies. The visibility lines below then hide it
        // and the arrow whenever replyCount is 0 or less.
        replyView.setText(itemView.getContext().getString(R.string.author_replies, item.getReplyCountStr()));
        replyView.setVisibility(item.replyCount > 0 ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(item.replyCount > 0 ? View.VISIBLE : View.GONE);
        // When relationship is null, praised is false and the delete button is hidden.
        if(item.relationship != null) {
            praised = item.relationship.isCommentPraise();
            deleteView.setVisibility(item.relationship.isSelf() ? View.VISIBLE : View.GONE);
        } else {
            praised = false;
            deleteView.setVisibility(View.GONE);
        }
        likeButton.setLiked(praised);
        praiseCountView.setText(item.getPraiseCountStr());
        // A new listener on each bind captures this item directly, unlike the tag lookups used by
        // the constructor's listeners.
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
        // With replies, the two lines show the first two list entries. For example, 5 replies fill
        // both lines, and 1 reply fills line one and hides line two. The show-all text uses
        // replyCount, not the list size.
        if (!CollectionUtils.isEmpty(item.replies)) {
            if (item.replies.size() >= 2) {
                Reply replyOne = item.replies.get(0);
                replyLineOne.setText(buildReplyText(replyOne.user.getNickname(), replyOne.content));
                Reply replyTwo = item.replies.get(1);
                replyLineTwo.setText(buildReplyText(replyTwo.user.getNickname(), replyTwo.content));
                replyLineOne.setVisibility(View.VISIBLE);
                replyLineTwo.setVisibility(View.VISIBLE);
            } else if (item.replies.size() >= 1){
                Reply reply = item.replies.get(0);
                replyLineOne.setText(buildReplyText(reply.user.getNickname(), reply.content));
                replyLineOne.setVisibility(View.VISIBLE);
                replyLineTwo.setVisibility(View.GONE);
            }
            showAllView.setText(itemView.getContext().getString(R.string.show_all_replies, item.getReplyCountStr()));
            repliesLayout.setVisibility(View.VISIBLE);
        } else {
            // With no replies, the preview block is hidden, and the reply lines keep whatever text
            // an earlier bind gave them.
            repliesLayout.setVisibility(View.GONE);
        }
        FaceUtil.setFaceText(contentView, item.content);
        timeView.setText(item.getCreateTimeStr());
    }

    /**
     * Prefixes the nickname and a colon to the reply content and styles only that prefix. For
     * nickname "Ann" and content "hi" the text is "Ann:hi", and the text_author_reply span covers
     * indices 0 to 4. An empty or null nickname drops the prefix.
     */
    private CharSequence buildReplyText(String nickname, String content) {
        String nicknames = TextUtils.isEmpty(nickname) ? "" : nickname + ":";
        SpannableString spannableString = new SpannableString(nicknames + content);

        spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.text_author_reply), 0, nicknames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider frees its space.
     */
    public void setLineVisible(boolean lineVisible) {
        lineView.setVisibility(lineVisible ? View.VISIBLE : View.GONE);
    }
}
