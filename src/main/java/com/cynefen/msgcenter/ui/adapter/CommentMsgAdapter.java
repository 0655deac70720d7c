/*
 * Lists comment and reply notifications in a RecyclerView, each row showing the commenter, the
 * video cover, the text, a type label and the replies already sent from that row. The adapter's
 * private list is filled by setComments, appendComments and prependComment. Each holder finds its
 * message through view tags set in bindComment, so click handlers registered once in the
 * constructor act on the message the recycled row shows now. Tapping the row or avatar navigates
 * through ARouter, and delete removes the stored message and the row. Tapping reply opens
 * CommentInputDialog and sends the text through the message service; on success it adds the reply
 * to the message, redraws the row and saves the reply list with PrefUtils.
 */
package com.cynefen.msgcenter.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.CommentMsg;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;

import callback.ReplyListener;
import app.media.ServiceHolder;
import app.news.UrlResolver;
import app.recycler.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import model.Reply;
import model.ReplyMsg;

import widget.CommentInputDialog;

public class CommentMsgAdapter extends RecyclerView.Adapter implements ReplyListener {
    /**
     * Reply type value that marks a reply to a comment rather than to a video. It picks the row's
     * label in bindComment and decides whether the outgoing reply carries a replyId.
     */
    public static final String REPLY_TYPE_REPLY = "2";
    private List<CommentMsg> comments = new LinkedList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((CommentViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return createCommentHolder(parent, type);
    }

    /**
     * Copies the items into the adapter's own list; a null or empty argument clears the rows.
     */
    public void setComments(List<CommentMsg> list) {
        this.comments.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendComments(List<CommentMsg> messages) {
        if (!CollectionUtils.isEmpty(messages)) {
            this.comments.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void prependComment(CommentMsg msg) {
        this.comments.add(0, msg);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call.
     */
    public List<CommentMsg> getComments() {
        return comments;
    }

    @NonNull
    public CommentViewHolder createCommentHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_msg, parent, false);
        return new CommentViewHolder(view);
    }

    public void bindCommentHolder(@NonNull CommentViewHolder holder, int position) {
        if (position < 0 || position >= comments.size()) {
            return;
        }
        holder.bindComment(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        RelativeLayout itemLayout;
        LinearLayout replyContainer;
        ImageView coverView;
        TextView nameView;
        TextView descView;
        TextView timeView;
        TextView deleteView;
        TextView replyView;
        TextView typeView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            itemView.getContext();
            itemLayout = itemView.findViewById(R.id.rl_item);
            replyContainer = itemView.findViewById(R.id.ll_reply_container);
            coverView = itemView.findViewById(R.id.img_cover);
            avatarView = itemView.findViewById(R.id.img_avatar);
            timeView = itemView.findViewById(R.id.tv_time);
            descView = itemView.findViewById(R.id.tv_desc);
            nameView = itemView.findViewById(R.id.tv_name);
            replyView = itemView.findViewById(R.id.tv_reply);
            typeView = itemView.findViewById(R.id.tv_type);
            deleteView = itemView.findViewById(R.id.tvDelete);

            // The index is found again at click time since earlier removals shift rows; a message
            // already gone returns before deleteMessage runs, so it is not deleted twice.
            deleteView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof CommentMsg) {
                    int index = comments.indexOf(tag);
                    if (index < 0) {
                        return;
                    }
                    ((CommentMsg) tag).getMessage().deleteMessage();
                    comments.remove(index);
                    notifyItemRemoved(index);
                }
            });
            avatarView.setOnClickListener(v -> {
                Object tag = v.getTag(R.id.msg);
                if (tag instanceof CommentMsg) {
                    ARouter.getInstance().build("/video/OtherInfoActivity")
                            .withString("other_id", String.valueOf(((CommentMsg) tag).getUserId())).navigation();
                }
            });
            // Only rows with a video open the video detail screen; a tap on a row without one does
            // nothing.
            itemLayout.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof CommentMsg) {
                    CommentMsg msg = (CommentMsg) tag;
                    if (msg.getVideo() != null) {
                        ARouter.getInstance().build("/video/VideoDetailActivity")
                                .withString("param_video_id", msg.getVideo().id).navigation();
                    }
                }
            });
            // No dialog opens for a message without a video, since the reply needs the video id
            // and trace id.
            replyView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof CommentMsg) {
                    CommentMsg msg = (CommentMsg) tag;
                    if (msg.getVideo() != null) {
                        CommentInputDialog dialog = new CommentInputDialog(v.getContext());
                        dialog.setOnSubmitListener(new CommentInputDialog.OnSubmitListener() {
                            @Override
                            public void onSubmit(String input) {
                                String userId = ServiceHolder.INSTANCE.getUserService().getUserId();
                                String videoId = ((CommentMsg) tag).getVideo().id;
                                // getCommentId must hold a number here, as must getReplyId below
                                // for type "2" replies; otherwise Integer.parseInt throws
                                // NumberFormatException.
                                int commentId = Integer.parseInt(((CommentMsg) tag).getCommentId());
                                String mId = ((CommentMsg) tag).getMessage().getMsgId();
                                String replyType = ((CommentMsg) tag).getReplyType();
                                String traceId = ((CommentMsg) tag).getVideo().traceId;
                                ReplyMsg reply = new ReplyMsg();
                                reply.setContent(input);
                                if (REPLY_TYPE_REPLY.equals(replyType)) {
                                    reply.setReplyId(Integer.parseInt(((CommentMsg) tag).getReplyId()));
                                }
                                // The dialog is dismissed before the request is sent, so the
                                // result arrives after it is closed and is reported only by toast.
                                dialog.dismiss();
                                ServiceHolder.INSTANCE.getMessageService().sendReply(reply, videoId, commentId, traceId,
                                        new ApiObserver() {
                                            @Override
                                            public void onNext(Object o) {
                                                // onNext casts its result to Reply, so this call
                                                // must deliver a Reply.
                                                onReplySuccess((Reply) o);
                                            }

                                            // Only the two codes tested below are handled; any
                                            // other failure leaves the row as it was and shows
                                            // nothing.
                                            @Override
                                            public void onFailure(ApiException e) {
                                                // the comment no longer exists
                                                if (e.getCode() == 3201 || e.getCode() == 1513) {
                                                    ((CommentMsg) tag).getMessage().deleteMessage();
                                                    // The index is looked up afresh because the list may
                                                    // have changed while the request was in flight; -1
                                                    // means the row is already gone, so only the stored
                                                    // message is deleted and the toast shown.
                                                    int index = comments.indexOf(tag);
                                                    if (index >= 0) {
                                                        comments.remove(index);
                                                        notifyItemRemoved(index);
                                                    }
                                                    ToastUtils.showToast(R.string.comment_not_exist);
                                                }
                                            }

                                            public void onReplySuccess(Reply s) {
                                                ToastUtils.showToast(R.string.comment_suc);
                                                ((CommentMsg) tag).addReply(s);
                                                // notifyItemChanged makes bindComment run again for
                                                // this row, which rebuilds the reply views from the
                                                // list that addReply just extended.
                                                int index = comments.indexOf(tag);
                                                notifyItemChanged(index);
                                                // The key joins the four ids with no separator: user
                                                // "u1", video "v9", comment 42 and message "m3" give
                                                // "u1v942m3", and any reader must build the same
                                                // string.
                                                PrefUtils.putList(userId + videoId + commentId + mId,
                                                        ((CommentMsg) tag).getReplyList());
                                            }
                                        });
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        void bindComment(CommentMsg msg) {
            Context ctx = itemView.getContext();
            avatarView.setTag(R.id.msg, msg);
            deleteView.setTag(msg);
            replyView.setTag(msg);
            itemLayout.setTag(msg);

            if (msg.getVideo() != null) {
                // The thumb path goes through UrlResolver.resolveRelativeUrl before loading.
                // Without a video, the view is cleared and then given the default icon, so a
                // recycled row does not keep the previous row's cover.
                ImageLoader.loadDefaultWithPlaceholder(ctx, UrlResolver.resolveRelativeUrl(msg.getVideo().thumb),
                        coverView, R.drawable.default_icon);
            } else {
                ImageLoader.clearView(coverView);
                coverView.setImageResource(R.drawable.default_icon);
            }

            ImageLoader.loadDefaultWithPlaceholder(ctx, msg.getAvatar(), avatarView,
                    R.drawable.icon_default_head);
            nameView.setText(msg.getNickname());
            descView.setText(msg.getDescribe());
            timeView.setText(msg.getCreateTime());
            typeView.setText(ctx.getString(REPLY_TYPE_REPLY.equals(msg.getReplyType()) ? R.string.msg_center_reply_comment :
                    R.string.msg_center_reply_video));
            // Reply views are removed on every bind because the holder is reused; without this,
            // replies from earlier rows would pile up in the container.
            replyContainer.removeAllViews();
            if (!CollectionUtils.isEmpty(msg.getReplyList())) {
                replyContainer.setVisibility(View.VISIBLE);
                // Each reply gets its own TextView: 12 sp text, start-aligned, padded 5 dp left
                // and right and 2 dp top and bottom. Its text is formatted from the message's
                // nickname and the reply content.
                for (Reply r : msg.getReplyList()) {
                    TextView replyTv = new TextView(ctx);
                    replyTv.setGravity(Gravity.START);
                    replyTv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                    replyTv.setTextSize(12);
                    replyTv.setTextColor(ctx.getResources().getColor(R.color.color_999999));
                    replyTv.setPadding(DisplayUtils.dpToPx(5),
                            DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(2));
                    replyTv.setText(ctx.getString(R.string.msg_center_reply_sb, msg.getNickname(), r.content));
                    replyContainer.addView(replyTv);
                }
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }
    }
}
