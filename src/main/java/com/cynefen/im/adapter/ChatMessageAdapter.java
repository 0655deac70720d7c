/*
 * Shows a chat conversation as a RecyclerView list backed by one in-memory Message2 list.
 * getItemViewType turns each message's class, or a TipMessage's own type number, into a view-type
 * code. createHolder inflates the row layout and holder for that code, and bindHolder pairs holder
 * and message by class before binding them and handing over the resend listener. addMessage puts
 * new messages at the tail, prependMessages puts history at the head, and updateMessage refreshes
 * the send state of a row already listed, using the RecyclerView and LinearLayoutManager captured
 * on attach.
 */
package com.cynefen.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.im.R;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.TextMessage;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.im.chatview.BaseMessageViewHolder;
import com.cynefen.im.chatview.EmojiMessageHolder;
import com.cynefen.im.chatview.ImageMessageHolder;
import com.cynefen.im.chatview.TextMessageViewHolder;
import com.cynefen.im.chatview.VideoMessageHolder;
import com.cynefen.im.chatview.VoiceViewHolder;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.MessageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表 Adapter
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * Resend callback given to image, tip, voice and video rows on each bind; it stays null until
     * setListener is called.
     */
    private ResendListener listener;

    //消息存储的地方
    private List<Message2> messages = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Set only in onAttachedToRecyclerView; addMessage and updateMessage dereference these, so
     * they must not run before the adapter is attached.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public ChatMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    public void setListener(ResendListener listener) {
        this.listener = listener;
    }

    /**
     * Maps view-type codes to layout and holder: 3 image, 6 voice, 7 video, 8 plain text; 2 and
     * every other code, including -1 and any other TipMessage type, get the text layout with an
     * EmojiMessageHolder.
     */
    public BaseMessageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMessageViewHolder viewHolder = null;
        View converView;
        switch (viewType) {
            case 2:
                converView = inflater.inflate(R.layout.chat_msg_text_item, parent, false);
                viewHolder = new EmojiMessageHolder(converView);
                break;
            case 3:
                converView = inflater.inflate(R.layout.chat_msg_picture_item, parent, false);
                viewHolder = new ImageMessageHolder(converView);
                break;
            case 6:
                converView = inflater.inflate(R.layout.chat_msg_voice_item, parent, false);
                viewHolder = new VoiceViewHolder(converView);
                break;
            case 7:
                converView = inflater.inflate(R.layout.chat_msg_video_item, parent, false);
                viewHolder = new VideoMessageHolder(converView);
                break;


            case 8:
                converView = inflater.inflate(R.layout.chat_msg_text_item, parent, false);
                viewHolder = new TextMessageViewHolder(converView);
                break;

            default:
                converView = inflater.inflate(R.layout.chat_msg_text_item, parent, false);
                viewHolder = new EmojiMessageHolder(converView);
                break;
        }
        return viewHolder;
    }


    /**
     * Each branch needs both the holder class and the message class to match; when none matches,
     * nothing is bound. Text rows get no resend listener.
     */
    public void bindHolder(@NonNull BaseMessageViewHolder holder, int position) {
        Message2 message = messages.get(position);
        if(holder instanceof ImageMessageHolder && message instanceof ImageMessage) {
            ImageMessageHolder imageHolder = ((ImageMessageHolder)holder);
            imageHolder.bind((ImageMessage) message);
            imageHolder.setOnResendListener(listener);
        } else if (holder instanceof EmojiMessageHolder && message instanceof TipMessage) {
            EmojiMessageHolder emojiHolder = ((EmojiMessageHolder)holder);
            emojiHolder.bind((TipMessage) message);
            emojiHolder.setOnSendFailClickListener(listener);
        } else if (holder instanceof VoiceViewHolder && message instanceof AudioMessage) {
            VoiceViewHolder voiceHolder = ((VoiceViewHolder)holder);
            voiceHolder.bind((AudioMessage) message);
            voiceHolder.setResendListener(listener);
        } else if (holder instanceof VideoMessageHolder && message instanceof VideoMessage) {
            VideoMessageHolder videoHolder  = ((VideoMessageHolder)holder);
            videoHolder.bind((VideoMessage) message);
            videoHolder.setOnSendFailClickListener(listener);
        } else if (holder instanceof TextMessageViewHolder && message instanceof TextMessage) {
            ((TextMessageViewHolder) holder).bindTextMessage((TextMessage) message);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, whose branches all return a
        // BaseMessageViewHolder subclass.
        bindHolder((BaseMessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message2 msg = messages.get(position);
        // -1 is left for a message of none of the checked classes, and createHolder sends it to
        // its default branch.
        int itemViewType = -1;
        if (msg instanceof TipMessage) {
            // The tip's own type is used unchanged as the view type, so a tip of type 2 gets the
            // emoji row.
            int type = ((TipMessage) msg).getType();
            itemViewType = type;
        } else if (msg instanceof ImageMessage) {
            itemViewType = 3;
        } else if (msg instanceof AudioMessage) {
            itemViewType = 6;
        } else if (msg instanceof VideoMessage) {
            itemViewType = 7;
        } else if (msg instanceof TextMessage) {
            itemViewType = 8;
        }
        return itemViewType;
    }
    //将消息集合添加到adapter的存放集合中，即首部插入
    public void prependMessages(List<Message2> messageList) {
        // Inserts at index 0 and rebinds every row; no scroll is requested here.
        messages.addAll(0, messageList);
        notifyDataSetChanged();
    }

    //将消息添加到adapter的存放集合中，即尾部插入
    public void addMessage(Message2 message) {
        //如果已经被 scroll 到底部了
        if (MessageParser.isScrolledToBottom(recyclerView)) {
            // The bottom check ran before this add, so it reflects where the user was; after the
            // full refresh the list jumps to the new last index with zero offset to keep the
            // newest row in view.
            messages.add(message);
            notifyDataSetChanged();
            layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
        } else {//未滚动到底部
            messages.add(message);
            // The user has scrolled up: only the new last position is announced and the view is
            // not moved.
            notifyItemInserted(messages.size() - 1);
        }
    }

    //更新正在发送的状态
    public void updateMessage(Message2 message) {
        //判断是否存在这条消息
        if (messages.contains(message)) {
            // contains and lastIndexOf compare with equals, so the argument may be another
            // instance equal to a stored one; the last match is the one updated.
            int position = messages.lastIndexOf(message);
            // Only the message text is copied into the stored instance before its row is asked to
            // refresh its send state.
            messages.get(position).setMessage(message.getMessage());
            //获取当前position的ViewHolder
            BaseMessageViewHolder holder = (BaseMessageViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // Null when the row is not currently laid out; the stored message then carries the
            // change into the next bind.
            if (holder != null) {
              holder.updateSendState();//更新view
            }

        }
    }

    public Message2 getMessage(int position) {
        return messages.get(position);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Throws ClassCastException unless the RecyclerView uses a LinearLayoutManager or a
        // subclass.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

    }



}
