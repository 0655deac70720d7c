/*
 * Shows the live-room chat list and owns its ChatPresenter, which is built from this view and its
 * Activity context. Incoming messages go through addMessage, which counts messages that arrive
 * while the user is scrolled up and shows the count in tipView. Scrolling back to the bottom or
 * tapping the tip clears that count. Helper methods wrap text or card data in a TipMessage,
 * UrlMessage or CardMessage before handing it to addMessage. Tapping resend on a row opens a
 * confirmation dialog that recalls the message through the presenter and then tells the retry
 * listener.
 */
package com.cynefen.im.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.adapter.LiveMessageAdapter;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.callback.ObjectCallback;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.model.CardMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.UrlMessage;
import com.cynefen.im.presenter.ChatPresenter;

import java.util.List;

/**
 * 这是聊天窗口对应的view，具体的presenter，model，也在这内部
 */
public class IMLiveChatLayout extends LinearLayout  {

    private RecyclerView chatRecyclerView; // 列表展示控件
    private TextView tipView; // 查看最新消息展示框
    /**
     * Counts messages added while the bottom of the list is out of view; it goes back to 0 when
     * the list comes to rest at the bottom or the tip is tapped.
     */
    private int unreadCount; // 没有读取消息数量，用于显示数值在窗口上
    private LiveMessageAdapter adapter; // recycler view adapter
    private LinearLayoutManager layoutManager; // recycler view layout manager

    private ChatPresenter presenter; // 直播间presenter

    private Context context;
    /**
     * Told after the user confirms a resend; it is separate from the adapter's click listener,
     * which only opens the dialog.
     */
    private ResendListener retryListener;

    public IMLiveChatLayout(Context context) {
        super(context);
        setInit(context);
    }

    public IMLiveChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInit(context);
    }

    public IMLiveChatLayout(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInit(context);
    }

    private void setInit(Context c) {
        context = c;
        inflate(context, R.layout.chat_message_view_layout, this);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_msg_rv);
        tipView = (TextView) findViewById(R.id.chat_tip_tv);
        layoutManager = new LinearLayoutManager(context);
        // All item animations get zero duration and change animations are turned off, so frequent
        // inserts and updates redraw at once instead of animating rows.
        chatRecyclerView.getItemAnimator().setAddDuration(0);
        chatRecyclerView.getItemAnimator().setChangeDuration(0);
        chatRecyclerView.getItemAnimator().setMoveDuration(0);
        chatRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) chatRecyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        chatRecyclerView.setLayoutManager(layoutManager);
        adapter = new LiveMessageAdapter(context);
        chatRecyclerView.setAdapter(adapter);
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling comes to rest at the bottom; passing the bottom
                // during a fling leaves the tip as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && MessageParser
                        .isScrolledToBottom(recyclerView)) {
                    // 如果滑动到列表底部，看不到最新消息提示隐藏
                    tipView.setVisibility(GONE);
                    unreadCount = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 设置adapter的点击事件
        adapter.setClickListener(new ResendListener() {

            @Override
            public void onResend(Message2 message) {
                showRetryDialog(message);
            }
        });
        tipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 如果点击了继续浏览最新的消息需要产生的动作
                layoutManager
                        .scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
                unreadCount = 0;
                tipView.setVisibility(GONE);
            }
        });
        // The context is cast to Activity, so building this view with any other context throws
        // ClassCastException.
        presenter = new ChatPresenter((Activity) context, this);
    }

    public ChatPresenter getLiveMsgPresenter() {
        return this.presenter;
    }


    /**
     * 滚动列表到底部
     */
    public void scrollToBottom() {
        if (!MessageParser.isScrolledToBottom(chatRecyclerView)) {
            layoutManager
                    .scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
        }
    }


    /**
     * <p>
     * 追加附加的消息
     * </p>
     */
    public void addMessage(Message2 message) {
        // The check runs before the adapter gets the message, so it uses the scroll position from
        // before the new row arrived.
        if (!(MessageParser.isScrolledToBottom(chatRecyclerView))) {
            // 如果看不到最新的消息
            tipView.setVisibility(View.VISIBLE);
            unreadCount++;
            // The text is capped above 99: the 42nd unread message shows "42", and the 100th shows
            // "99+".
            if (unreadCount > 99) {
                tipView.setText(
                        context.getString(R.string.im_chat_new_msg_num, "99+"));
            } else {
                tipView.setText(context.getString(R.string.im_chat_new_msg_num,
                        String.valueOf(unreadCount)));
            }
        }
        adapter.addMessage(message);
    }

    public void addMessages(List<Message2> message) {
        adapter.prependMessages(message);
    }

    /**
     * 给列表追加卡片消息
     */
    public void addLiveMessage(
            String title,
            String subTitle,
            String url,
            int fold,
            String coverUrl,
            String leftScreen,
            String rightScreen) {
        // Each parameter goes into the setter shown; the card then passes through addMessage, so
        // it also counts toward the unread tip.
        CardMessage message = new CardMessage();
        message.setPeerId(title);
        message.setRemark(subTitle);
        message.setExtra(url);
        message.setFlags(fold);
        message.setTitle(coverUrl);
        message.setSubtitle(leftScreen);
        message.setIconUrl(rightScreen);
        addMessage(message);
    }

    public void addTipMessage(String tips) {
        TipMessage message = new TipMessage();
        // The three tip methods differ only in the value passed to setType.
        message.setType(1);
        message.appendText(tips);
        addMessage(message);
    }

    public void addNoticeMessage(String tips) {
        TipMessage message = new TipMessage();
        message.setType(4);
        message.appendText(tips);
        addMessage(message);
    }

    public void addWarningMessage(String tips) {
        TipMessage message = new TipMessage();
        message.setType(9);
        message.appendText(tips);
        addMessage(message);
    }

    public void addCustomMessage(String tips, String extra) {
        UrlMessage message = new UrlMessage();
        message.setTitle(tips);
        message.setUrl(extra);
        addMessage(message);
    }

    /**
     * 更新一条消息在列表中的展示
     */
    public void updateMessage(Message2 message) {
        adapter.updateMessage(message);
    }

    /**
     * Both setters only hand the callback to the adapter, and the adapter decides when it fires.
     */
    public void setClickAvatarListener(final MessageConsumer consumer) {
        adapter.setEmotionListener(consumer);
    }

    public void setClickItemListener(final ObjectCallback consumer) {
        adapter.setStatusListener(consumer);
    }

    public void setMessageRetryListener(ResendListener listen) {
        retryListener = listen;
    }

    private void showRetryDialog(final Message2 message) {
        Context context = getContext();
        // Without an Activity context no dialog is shown, and the resend request is silently
        // dropped.
        if (!(context instanceof Activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.im_chat_retry_send_tips);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.im_chat_retry,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Recall runs only for a message that carries a payload; the retry
                        // listener is called either way, even when the message is null.
                        if (message != null && message.getMessage() != null) { // 需要撤回的消息不是空
                            presenter.recallMessage(message);
                        }
                        if (retryListener != null) {
                            retryListener.onResend(message); // 通知页面
                        }
                    }
                });
        builder.show();
    }

    /**
     * 释放presenter
     */
    public void releasePresenter() {
        if (presenter != null) {
            presenter.leaveGroup();
        }
    }
}
