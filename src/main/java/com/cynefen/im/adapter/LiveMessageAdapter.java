/*
 * Drives a live-room message RecyclerView from one in-memory Message2 list. getItemViewType maps
 * each message to a view-type code: a TipMessage or PayloadMessage supplies its own type number,
 * while images, cards and URL messages get fixed codes. createHolder then inflates the row layout
 * and holder for that code. bindHolder pairs holder and message by class, binds them and hands
 * over whichever of the three optional callbacks are set. Appends and head inserts notify only the
 * affected range and scroll through the RecyclerView and LinearLayoutManager captured on attach;
 * dice rows start and stop their animation as they enter and leave the window.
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
import com.cynefen.im.model.CardMessage;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.PayloadMessage;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.UrlMessage;
import com.cynefen.im.chatview.BaseMessageViewHolder;
import com.cynefen.im.chatview.DiceMessageViewHolder;
import com.cynefen.im.chatview.EmojiMessageHolder;
import com.cynefen.im.chatview.GiftMessageHolder;
import com.cynefen.im.chatview.ImageMessageHolder;
import com.cynefen.im.chatview.LinkMessageViewHolder;
import com.cynefen.im.chatview.SystemMessageViewHolder;
import com.cynefen.im.chatview.TextMessageHolder;
import com.cynefen.im.chatview.UnsupportedMessageHolder;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.callback.ObjectCallback;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.MessageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间
 */
public class LiveMessageAdapter extends RecyclerView.Adapter {
    //消息列表
    private List<Message2> messages = new ArrayList<>();

    private LayoutInflater inflater;

    private RecyclerView recyclerView;

    /**
     * Given as the item-click callback to image, emoji, gift, dice, red-packet and unsupported
     * rows, but only when non-null.
     */
    private MessageConsumer emotionListener; //条目点击事件

    private ResendListener clickListener; //点击发送失败

    /**
     * Handed only to red-packet rows (view type 12), as their content-click callback.
     */
    private ObjectCallback statusListener;//红包条目回调

    /**
     * Set only on attach; addMessages, prependMessages, addMessage and updateMessage use these
     * fields, so the adapter must be attached first.
     */
    private LinearLayoutManager layoutManager;

    public LiveMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ResendListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEmotionListener(MessageConsumer emotionListener) {
        this.emotionListener = emotionListener;
    }

    public void setStatusListener(ObjectCallback statusListener) {
        this.statusListener = statusListener;
    }

    public void addMessages(List<Message2> messageList) {
        messages.addAll(messageList);
        // The range starts at the old size: 10 existing plus 3 new gives size 13, start 13 - 3 =
        // 10 and count 3. The list then scrolls to the newest row whatever the user's position.
        notifyItemRangeInserted(messages.size() - messageList.size(), messageList.size());
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    //头部插入
    public void prependMessages(List<Message2> messageList) {
        messages.addAll(0, messageList);
        // After inserting at index 0 the list jumps to the last row with zero offset, keeping the
        // view at the bottom rather than on the added history.
        notifyItemRangeInserted(0, messageList.size());
        layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
    }

    //尾部插入
    public void addMessage(Message2 message) {
        //移除末尾类型为 9 的提示消息
        if(!messages.isEmpty()) {
            Message2 tmp = messages.get(messages.size() - 1);
            // Only the current last row is checked, so at most one type-9 tip is removed per call.
            if(tmp instanceof TipMessage && ((TipMessage) tmp).getType() == 9) {
                messages.remove(tmp);
                // Notified after removal, so size now equals the removed row's old index: 5 rows
                // with a trailing type-9 tip leaves size 4, and position 4 is reported removed.
                notifyItemRemoved(messages.size());
            }
        }
        // The bottom check comes after any tip removal and before the add; both branches insert
        // the same way, and only the first scrolls the new row into view.
        if (MessageParser.isScrolledToBottom(recyclerView)) {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
            layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
        } else {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
        }
    }

    //更新正在发送状态
    public void updateMessage(Message2 message) {
        //判断是否存在这条消息
        if (messages.contains(message)) {
            // contains and lastIndexOf compare with equals; the last equal entry gets only the new
            // message text copied in.
            int position = messages.lastIndexOf(message);
            messages.get(position).setMessage(message.getMessage());
            //获取当前position的ViewHolder
            BaseMessageViewHolder holder = (BaseMessageViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // Null when the row is not laid out; the stored message then carries the change into
            // the next bind.
            if (holder != null) {
                holder.updateSendState();//更新view
            }
        }
    }

    public Message2 getMessage(int position) {
        return messages.get(position);
    }


    /**
     * Code table: 1, 4 and 9 system row; 2 emoji; 3 picture; 5 gift; 10 link, reusing the system
     * row layout; 11 dice; 12 red packet through TextMessageHolder; any other code, including -1,
     * the unsupported holder.
     */
    public  BaseMessageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMessageViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 1:
            case 4:
            case 9:
                view = inflater.inflate(R.layout.live_msg_convention_item, null);
                viewHolder = new SystemMessageViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.live_msg_text_item, null);
                viewHolder = new EmojiMessageHolder(view, true);
                break;
            case 3://图片
                view = inflater.inflate(R.layout.chat_msg_picture_item, null);
                viewHolder = new ImageMessageHolder(view, true);
                break;
            case 5://礼物
                view = inflater.inflate(R.layout.live_msg_gift_item, null);
                viewHolder = new GiftMessageHolder(view);
                break;
            case 10://链接
                view = inflater.inflate(R.layout.live_msg_convention_item, null);
                viewHolder = new LinkMessageViewHolder(view);
                break;
            case 11: //骰子
                view = inflater.inflate(R.layout.live_msg_craps_item, null);
                viewHolder = new DiceMessageViewHolder(view);
                break;
            case 12: //红包
                view = inflater.inflate(R.layout.live_msg_redpacket_item, null);
                viewHolder = new TextMessageHolder(view, true);
                break;
            default:
                view = inflater.inflate(R.layout.live_msg_text_item, null);
                viewHolder = new UnsupportedMessageHolder(view, true);
                break;
        }
        return viewHolder;
    }


    /**
     * Most branches check both holder class and message class; the gift branch checks only the
     * holder, and the unsupported branch binds any Message2. Each callback is passed only when its
     * field is non-null.
     */
    public void bindHolder(@NonNull BaseMessageViewHolder holder, int position) {
        Message2 message = messages.get(position);
        if(holder instanceof SystemMessageViewHolder && message instanceof TipMessage) {
            ((SystemMessageViewHolder) holder).bindSystemMessage((TipMessage) message);
        } else if (holder instanceof ImageMessageHolder && message instanceof ImageMessage) {
            ImageMessageHolder iHolder = ((ImageMessageHolder) holder);
            iHolder.bind((ImageMessage) message);
            if(emotionListener != null)
                iHolder.setOnItemClickListener(emotionListener);
            if(clickListener != null)
                iHolder.setOnResendListener(clickListener);
        } else if (holder instanceof EmojiMessageHolder && message instanceof TipMessage) {
            EmojiMessageHolder ehHolder = ((EmojiMessageHolder) holder);
            ehHolder.bind((TipMessage) message);
            if(emotionListener != null)
                ehHolder.setOnItemClickListener(emotionListener);
            if(clickListener != null)
                ehHolder.setOnSendFailClickListener(clickListener);
        } else if (holder instanceof GiftMessageHolder ) {
            GiftMessageHolder gHolder = ((GiftMessageHolder) holder);
            // The cast depends on the message behind a gift holder being a CardMessage.
            gHolder.bind((CardMessage) message);
            if(emotionListener != null)
                gHolder.setOnItemClickListener(emotionListener);
        } else if (holder instanceof LinkMessageViewHolder && message instanceof UrlMessage) {
            ((LinkMessageViewHolder) holder).bindLinkMessage((UrlMessage) message);
        } else if (holder instanceof DiceMessageViewHolder && message instanceof PayloadMessage) {
            // PayloadMessage rows are routed by their own type, so 11 reaches this dice holder and
            // 12 the red-packet TextMessageHolder below.
            DiceMessageViewHolder dHolder = ((DiceMessageViewHolder) holder);
            dHolder.bindDiceMessage((PayloadMessage) message);
            if(emotionListener != null)
                dHolder.setOnContentClickListener(emotionListener);
            if(clickListener != null)
                dHolder.setOnResendListener(clickListener);
        } else if (holder instanceof TextMessageHolder && message instanceof PayloadMessage ){
            TextMessageHolder tHolder = ((TextMessageHolder) holder);
            tHolder.bind((PayloadMessage) message);
            if(emotionListener != null)
                tHolder.setOnItemClickListener(emotionListener);
            if(statusListener != null)
                tHolder.setOnContentClickListener(statusListener);
        } else if(holder instanceof UnsupportedMessageHolder) {
            UnsupportedMessageHolder uHolder =((UnsupportedMessageHolder) holder);
            uHolder.bindMessage(message);
            if(emotionListener != null)
                uHolder.setOnItemClickListener(emotionListener);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseMessageViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Goes through handleAttached so dice rows can react when a row becomes visible.
        handleAttached((BaseMessageViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        handleDetached((BaseMessageViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message2 msg = messages.get(position);
        // -1 is left for a message of none of the checked classes, and createHolder gives it the
        // unsupported holder.
        int itemViewType = -1;
        if (msg instanceof TipMessage) {
            int type = ((TipMessage) msg).getType();
            itemViewType = type;
        } else if (msg instanceof ImageMessage) {
            itemViewType = 3;
        }else if (msg instanceof CardMessage) {
            itemViewType = 5;
        } else if (msg instanceof UrlMessage ) {
            itemViewType = 10;//链接
        } else if (msg instanceof PayloadMessage ) {
            // The payload's own type becomes the view type, e.g. 11 for dice and 12 for a red
            // packet.
            itemViewType = ((PayloadMessage) msg).getType();
        }
        return itemViewType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Throws ClassCastException unless the RecyclerView uses a LinearLayoutManager or a
        // subclass.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }



    public void handleAttached(@NonNull BaseMessageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A dice row reloads its dice each time it is attached to the window.
        if(holder instanceof DiceMessageViewHolder)
            ((DiceMessageViewHolder) holder).reloadDice();
    }

    public void handleDetached(@NonNull BaseMessageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A dice row that leaves the window has its animation stopped, so rows off screen do not
        // keep animating.
        if(holder instanceof DiceMessageViewHolder)
            ((DiceMessageViewHolder) holder).stopDiceAnim();
    }


}
