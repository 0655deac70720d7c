/*
 * Lists chat conversations from the message-center manager in a pull-to-refresh list with an
 * empty-state view. The list is reloaded in full on every resume, on the refresh handler, and
 * whenever the manager reports a ChatMsg to the listener added in initListeners and removed in
 * onDestroy. Each load replaces the adapter's contents and switches the status view between list
 * and empty. A login event reloads the list, and a logout shows the empty state.
 */
package com.cynefen.msgcenter.ui.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.session.api.MsgListener;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.ChatMsg;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.ui.adapter.ChatMsgAdapter;
import com.cynefen.utils.CollectionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.d_2;

import app.recycler.LoadMoreAdapter;
import widget.DividerDecoration;

import java.util.List;

import model.LoginStateBean;

import org.greenrobot.eventbus.Subscribe;

public class ChatMsgActivity extends BaseActivity {
    private TextView startView;
    private TextView centerView;
    private TextView endView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ChatMsgAdapter msgAdapter;
    private LoadMoreAdapter statusView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChatMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_msg;
    }

    private MsgListener msgListener = new MsgListener() {
        @Override
        public void onMessage(BaseMsg msg) {
            // Any ChatMsg triggers a full reload rather than an insert, so the contents and order
            // always come from the manager.
            if (msg instanceof ChatMsg) {
                loadMsgs();
            }
        }
    };

    @Override
    protected void initView() {
        startView = findViewById(R.id.tv_start);
        centerView = findViewById(R.id.tv_center);
        endView = findViewById(R.id.tv_end);
        recyclerView = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.sr_content);
        // onAddClick here only sets up the title bar. initList must come before initListeners,
        // because the listeners are attached to statusView, which initList creates.
        onAddClick();
        initList();
        initListeners();
        refreshLayout.l();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up conversations that changed while another screen was on
        // top.
        loadMsgs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgCenterManager.getInstance().removeMsgListener(msgListener);
    }

    private void onAddClick() {
        startView.setOnClickListener(v -> onBackPressed());
        endView.setVisibility(View.GONE);
        centerView.setText(getString(R.string.msg_center_chat));
    }

    private void initList() {
        refreshLayout.a(false);
        msgAdapter = new ChatMsgAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(msgAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.view_divider));
        // Wraps the same RecyclerView to show empty and error states; its empty text and icon are
        // set just below.
        statusView = new LoadMoreAdapter(recyclerView);

        statusView.setEmptyText(getString(R.string.no_chat_msg));
        statusView.setEmptyIcon(R.drawable.ic_msg_no_chat_msg);
    }

    private void initListeners() {
        refreshLayout.a((d_2) refreshLayout -> {
            loadMsgs();
        });
        // The empty and error views both make the same refresh-layout call that initView makes at
        // startup.
        statusView.setEmptyClickListener(v -> {
            refreshLayout.l();
        });
        statusView.setErrorClickListener(v -> {
            refreshLayout.l();
        });
        MsgCenterManager.getInstance().addMsgListener(msgListener);
    }


    private void loadMsgs() {
        // There is no paging here. Success hands the whole list to the adapter, reports true to
        // the refresh layout and picks the empty or normal state. An error only reports false and
        // leaves the list and status view as they were.
        MsgCenterManager.getInstance().loadChatMessages(new MsgCenterManager.MsgCallback<ChatMsg>() {
            @Override
            public void onSuccess(List<ChatMsg> messages) {
                msgAdapter.setMessages(messages);
                refreshLayout.s(true);
                // 1 shows the list, 2 the empty view
                if (CollectionUtils.isEmpty(messages)) {
                    statusView.setState(LoadMoreAdapter.STATE_EMPTY);
                } else {
                    statusView.setState(LoadMoreAdapter.STATE_NORMAL);
                }
            }

            @Override
            public void onError(int code, String desc) {
                refreshLayout.s(false);
            }
        });
    }

    @Subscribe
    public void onEvent(LoginStateBean evt) {
        // Logout switches the status view to empty without changing the adapter; login reloads.
        if (!evt.isLogin()) {
            statusView.setState(LoadMoreAdapter.STATE_EMPTY);
        } else {
            loadMsgs();
        }
    }
}
