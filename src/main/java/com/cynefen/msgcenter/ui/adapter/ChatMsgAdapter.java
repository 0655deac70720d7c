/*
 * Shows one-to-one chat conversations in a RecyclerView, one row per ChatMsg with avatar,
 * nickname, last content, time and an unread dot. The adapter owns a private list that setMessages
 * replaces, appendMessages extends and prependMessage adds to the front of, and each change ends
 * in a notify call. Each ChatViewHolder registers its click listeners once in its constructor, and
 * bindChatMsg stores the current message in view tags on every bind. The listeners therefore act
 * on whichever message the recycled row shows at click time. Deleting or opening a row marks that
 * peer read in MsgCenterManager, which also supplies the dot state.
 */
package com.cynefen.msgcenter.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.ChatMsg;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.ui.activity.ChatActivity;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.image.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter {
    /**
     * Backing list shared by the adapter and its holders' click handlers, which find rows in it by
     * indexOf on the tagged message, not by adapter position.
     */
    private List<ChatMsg> messages = new LinkedList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChatHolder(((ChatViewHolder) holder), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return createChatHolder(parent, type);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the rows; a null or empty argument leaves the adapter empty.
     */
    public void setMessages(List<ChatMsg> list) {
        this.messages.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendMessages(List<ChatMsg> messages) {
        if (!CollectionUtils.isEmpty(messages)) {
            this.messages.addAll(messages);
        }
        // Runs even when nothing was added, which just redraws the current rows.
        notifyDataSetChanged();
    }

    public void prependMessage(ChatMsg msg) {
        this.messages.add(0, msg);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; anything that changes it must also call a notify method,
     * or the RecyclerView falls out of step with it.
     */
    public List<ChatMsg> getMessages() {
        return messages;
    }

    @NonNull
    public ChatViewHolder createChatHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_msg, parent, false);
        return new ChatViewHolder(view);
    }

    public void bindChatHolder(@NonNull ChatViewHolder holder, int position) {
        // An out-of-range position returns without binding, so the holder keeps whatever it showed
        // before.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        holder.bindChatMsg(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        RelativeLayout itemLayout;
        TextView nameView;
        TextView descView;
        TextView timeView;
        TextView deleteView;
        TextView dotView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_avatar);
            itemLayout = itemView.findViewById(R.id.rl_item);
            timeView = itemView.findViewById(R.id.tv_time);
            descView = itemView.findViewById(R.id.tv_desc);
            nameView = itemView.findViewById(R.id.tv_name);
            deleteView = itemView.findViewById(R.id.tvDelete);
            dotView = itemView.findViewById(R.id.tv_dot);

            // The position is looked up again at click time because earlier deletions shift rows;
            // if the message is already gone (index -1), nothing happens and the conversation is
            // not deleted twice.
            deleteView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof ChatMsg) {
                    int index = messages.indexOf(tag);
                    if (index < 0) {
                        return;
                    }
                    // The conversation is deleted through IMManager first, then the row is removed
                    // with notifyItemRemoved, which animates only that row instead of redrawing
                    // them all.
                    IMManager.getInstance().deleteC2CConversation(true, ((ChatMsg) tag).getIMPeer());
                    messages.remove(index);
                    notifyItemRemoved(index);
                    dotView.setVisibility(View.GONE);
                    // Marking the peer read keeps hasUnreadMessages in step with the hidden dot.
                    MsgCenterManager.getInstance().markRead(((ChatMsg) tag).getIMPeer());
                }
            });
            avatarView.setOnClickListener(v -> {
                Object tag = v.getTag(R.id.msg);
                if (tag instanceof ChatMsg) {
                    ChatMsg msg = (ChatMsg) tag;
                    ARouter.getInstance().build("/video/OtherInfoActivity")
                            .withString("other_id", String.valueOf(msg.getIMUserId())).navigation();
                }
            });
            itemLayout.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof ChatMsg) {
                    Context context = itemView.getContext();
                    ChatMsg msg = (ChatMsg) tag;
                    ChatActivity.start(context, msg.getIMPeer(), msg.getNickname());
                    // The dot is hidden at once rather than on the next bind; markRead then makes
                    // later binds of this peer agree with it.
                    dotView.setVisibility(View.GONE);
                    MsgCenterManager.getInstance().markRead(msg.getIMPeer());
                }
            });
        }

        void bindChatMsg(ChatMsg msg) {
            itemLayout.setTag(msg);
            deleteView.setTag(msg);
            // The avatar keeps its message under the R.id.msg key rather than the plain tag, and
            // its click handler reads the same key, so both must change together.
            avatarView.setTag(R.id.msg, msg);
            ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), msg.getAvatar(), avatarView,
                    R.drawable.icon_default_head);
            nameView.setText(msg.getNickname());
            descView.setText(msg.getContent());
            timeView.setText(msg.getCreateTime());
            // The dot's visibility comes from hasUnreadMessages for this peer. It is set on every
            // bind, so a recycled row never keeps an earlier row's state.
            dotView.setVisibility(MsgCenterManager.getInstance().hasUnreadMessages(msg.getIMPeer()) ? View.VISIBLE : View.GONE);
        }


    }
}
