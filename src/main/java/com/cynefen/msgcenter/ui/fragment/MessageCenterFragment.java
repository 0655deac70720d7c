package com.cynefen.msgcenter.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.DiamondMsg;
import com.cynefen.msgcenter.model.FocusMsg;
import com.cynefen.msgcenter.model.NoticeMsg;
import com.cynefen.msgcenter.model.PraiseMsg;
import com.cynefen.msgcenter.model.WarningMsg;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.session.api.MsgListener;
import com.cynefen.msgcenter.ui.activity.ChatMsgActivity;
import com.cynefen.msgcenter.ui.activity.CommentMsgActivity;
import com.cynefen.msgcenter.ui.adapter.FocusMsgAdapter;
import com.cynefen.msgcenter.ui.adapter.MessageAdapter;
import com.cynefen.msgcenter.ui.adapter.PraiseMsgAdapter;
import com.cynefen.utils.storage.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The message center tab. Comments and chats open their own screens; new followers, likes and
 * notices are listed here, newest first (followers at first). The list shown is kept read, and each
 * entry's label carries a dot while it has unread messages.
 */
public class MessageCenterFragment extends Fragment implements MsgListener {
    private static final int PAGE_SIZE = 20;

    private TextView commentTab;
    private TextView chatTab;
    private TextView praiseTab;
    private TextView focusTab;
    private TextView noticeTab;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private final PraiseMsgAdapter praiseAdapter = new PraiseMsgAdapter();
    private final FocusMsgAdapter focusAdapter = new FocusMsgAdapter();
    private final MessageAdapter noticeAdapter = new MessageAdapter();
    /**
     * The session listed: praise, focus or notice.
     */
    private String session = MsgCenterManager.SESSION_FOCUS;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        commentTab = addTab(tabs, v -> {
            // opening the comments reads them, as opening a chat does
            MsgCenterManager.getInstance().markRead(MsgCenterManager.SESSION_COMMENT);
            CommentMsgActivity.start(v.getContext());
        });
        chatTab = addTab(tabs, v -> ChatMsgActivity.start(v.getContext()));
        praiseTab = addTab(tabs, v -> show(MsgCenterManager.SESSION_PRAISE));
        focusTab = addTab(tabs, v -> show(MsgCenterManager.SESSION_FOCUS));
        noticeTab = addTab(tabs, v -> show(MsgCenterManager.SESSION_NOTICE));
        root.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setOnRefreshListener(this::load);
        root.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        MsgCenterManager.getInstance().addMsgListener(this);
        return root;
    }

    private TextView addTab(LinearLayout tabs, View.OnClickListener listener) {
        TextView tab = new TextView(tabs.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(listener);
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    @Override
    public void onResume() {
        super.onResume();
        show(session);
    }

    @Override
    public void onDestroyView() {
        MsgCenterManager.getInstance().removeMsgListener(this);
        super.onDestroyView();
    }

    private void show(String session) {
        this.session = session;
        recyclerView.setAdapter(MsgCenterManager.SESSION_PRAISE.equals(session) ? praiseAdapter
                : MsgCenterManager.SESSION_FOCUS.equals(session) ? focusAdapter : noticeAdapter);
        refreshLayout.setRefreshing(true);
        updateTabs();
        load();
    }

    private void load() {
        final String shown = session;
        if (MsgCenterManager.SESSION_PRAISE.equals(shown)) {
            MsgCenterManager.getInstance().loadMessages(PAGE_SIZE, shown, null, new Loaded<PraiseMsg>(shown) {
                @Override
                void show(List<PraiseMsg> messages) {
                    praiseAdapter.setMessages(messages);
                }
            });
        } else if (MsgCenterManager.SESSION_FOCUS.equals(shown)) {
            MsgCenterManager.getInstance().loadMessages(PAGE_SIZE, shown, null, new Loaded<FocusMsg>(shown) {
                @Override
                void show(List<FocusMsg> messages) {
                    focusAdapter.setFocusMsgs(messages);
                }
            });
        } else {
            MsgCenterManager.getInstance().loadMessages(PAGE_SIZE, shown, null, new Loaded<BaseMsg>(shown) {
                @Override
                void show(List<BaseMsg> messages) {
                    List<BaseMsg> wanted = new ArrayList<>();
                    for (BaseMsg msg : messages) {
                        if (wantsNotice(msg)) {
                            wanted.add(msg);
                        }
                    }
                    noticeAdapter.setMessages(wanted);
                }
            });
        }
    }

    /**
     * New-version notices stay away once the user deleted one.
     */
    private boolean wantsNotice(BaseMsg msg) {
        return !(msg instanceof DiamondMsg) || PreferenceHelper.getBoolean(getContext(), "key_need_msg", true);
    }

    /**
     * Shows a loaded page if its session is still the one listed, and marks the session read.
     */
    private abstract class Loaded<T> implements MsgCenterManager.MsgCallback<T> {
        private final String loaded;

        Loaded(String loaded) {
            this.loaded = loaded;
        }

        abstract void show(List<T> messages);

        @Override
        public void onSuccess(List<T> messages) {
            if (getView() == null || !loaded.equals(session)) {
                return;
            }
            refreshLayout.setRefreshing(false);
            show(messages);
            MsgCenterManager.getInstance().markRead(loaded);
            updateTabs();
        }

        @Override
        public void onError(int code, String desc) {
            if (getView() != null) {
                refreshLayout.setRefreshing(false);
                updateTabs();
            }
        }
    }

    @Override
    public void onMessage(BaseMsg msg) {
        if (getView() == null) {
            return;
        }
        // An entry of the listed session goes on top and is read at once.
        if (msg instanceof PraiseMsg && MsgCenterManager.SESSION_PRAISE.equals(session)) {
            praiseAdapter.addMessageFirst((PraiseMsg) msg);
            MsgCenterManager.getInstance().markRead(session);
        } else if (msg instanceof FocusMsg && MsgCenterManager.SESSION_FOCUS.equals(session)) {
            focusAdapter.prependFocusMsg((FocusMsg) msg);
            MsgCenterManager.getInstance().markRead(session);
        } else if ((msg instanceof NoticeMsg || msg instanceof WarningMsg) && MsgCenterManager.SESSION_NOTICE.equals(session)
                && wantsNotice(msg)) {
            noticeAdapter.prependMessage(msg);
            MsgCenterManager.getInstance().markRead(session);
        }
        updateTabs();
    }

    private void updateTabs() {
        MsgCenterManager manager = MsgCenterManager.getInstance();
        label(commentTab, R.string.msg_center_comment, manager.hasUnreadMessages(MsgCenterManager.SESSION_COMMENT), false);
        label(chatTab, R.string.msg_center_chat, manager.hasUnreadChats(), false);
        label(praiseTab, R.string.msg_center_praise, manager.hasUnreadMessages(MsgCenterManager.SESSION_PRAISE),
                MsgCenterManager.SESSION_PRAISE.equals(session));
        label(focusTab, R.string.msg_center_focus, manager.hasUnreadMessages(MsgCenterManager.SESSION_FOCUS),
                MsgCenterManager.SESSION_FOCUS.equals(session));
        label(noticeTab, R.string.msg_center_notice, manager.hasUnreadMessages(MsgCenterManager.SESSION_NOTICE),
                MsgCenterManager.SESSION_NOTICE.equals(session));
    }

    private static void label(TextView tab, int text, boolean unread, boolean selected) {
        tab.setText(unread ? tab.getContext().getString(text) + " \u2022" : tab.getContext().getString(text));
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
