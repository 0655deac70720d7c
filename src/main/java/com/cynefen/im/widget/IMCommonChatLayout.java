/*
 * Shows a vertical chat message list for use outside the live scene, inflating
 * moduleim_layout_commonchat and running a ChatMessageAdapter in its RecyclerView. Every message
 * change passes straight to the adapter, and a SectionDecoration groups rows by each message's
 * timestamp.
 */
package com.cynefen.im.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cynefen.im.R;
import com.cynefen.im.adapter.ChatMessageAdapter;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.model.Message2;

import java.util.List;

/**
 * 非直播场景下的聊天窗口
 */
public class IMCommonChatLayout extends LinearLayout {
    private RecyclerView chatRecyclerView;
    private LinearLayoutManager layoutManager;
    private ChatMessageAdapter adapter;

    public IMCommonChatLayout(Context context) {
        super(context);
        init();
    }

    public RecyclerView getCommonChatRV() {
        return chatRecyclerView;
    }

    public IMCommonChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMCommonChatLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IMCommonChatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from each constructor; the adapter is created before the decoration so that the
     * section callback can read messages from it.
     */
    private void init() {
        inflate(getContext(), R.layout.moduleim_layout_commonchat, this);
        chatRecyclerView = (RecyclerView) findViewById(R.id.commonchat_rv);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new ChatMessageAdapter(getContext());
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(adapter);
        chatRecyclerView.addItemDecoration(
                new SectionDecoration(getContext(), new SectionDecoration.SectionCallback() {

                    @Override
                    public long getSectionId(int pos) {
                        // Section ids are message timestamps, so rows with the same timestamp
                        // share a section; a position with no message gets id 0.
                        Message2 message = adapter.getMessage(pos);
                        if (message == null) {
                            return 0l;
                        }
                        return message.getTimestamp();
                    }
                }));
    }

    /**
     * Jumps without animation to the last adapter position, and only when the list is not already
     * scrolled to the bottom.
     */
    public void scrollToBottom() {
        if (!MessageParser.isScrolledToBottom(chatRecyclerView)) {
            layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
        }
    }

    public void addMessage(Message2 message) {
        adapter.addMessage(message);
    }

    /**
     * The batch goes to the adapter's prependMessages, while single messages go through
     * addMessage.
     */
    public void addMessages(List<Message2> messages) {
        adapter.prependMessages(messages);
    }

    public void updateMessage(Message2 message) {
        adapter.updateMessage(message);
    }


    /**
     * Only handed to the adapter; unlike IMLiveChatLayout, this layout shows no retry dialog of
     * its own.
     */
    public void setImMessageRetryListener(ResendListener listener) {
        adapter.setListener(listener);
    }
}
