/*
 * Shows comment notifications from the manager's comment session in a paged list with refresh and
 * load-more. A fresh load on resume, refresh or login replaces the list with one page of 20.
 * Load-more passes the last shown comment's underlying message as an anchor and appends the next
 * page. Comments pushed by the manager go to the top, and the comment session is marked read,
 * through a listener added in initListeners and removed in onDestroy.
 */
package com.cynefen.msgcenter.ui.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.im.model.Message2;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.session.api.MsgListener;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.CommentMsg;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.ui.adapter.CommentMsgAdapter;
import com.cynefen.utils.CollectionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.d_2;

import app.recycler.LoadMoreAdapter;
import widget.DividerDecoration;

import java.util.List;

import model.LoginStateBean;

import org.greenrobot.eventbus.Subscribe;

public class CommentMsgActivity extends BaseActivity {
    private TextView startView;
    private TextView centerView;
    private TextView endView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommentMsgAdapter commentAdapter;
    private LoadMoreAdapter statusView;

    public static void start(Context context) {
        Intent intent = new Intent(context, CommentMsgActivity.class);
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
            // Non-comment messages are ignored. The null check guards the adapter and status view,
            // and markRead runs whether or not the item was inserted.
            if (!(msg instanceof CommentMsg)) {
                return;
            }
            if (commentAdapter != null && statusView != null) {
                commentAdapter.prependComment((CommentMsg) msg);
                // After an insert the list is not empty, so the status view goes back to the
                // normal state.
                statusView.setState(LoadMoreAdapter.STATE_NORMAL);
            }
            MsgCenterManager.getInstance().markRead(MsgCenterManager.SESSION_COMMENT);
        }
    };

    @Override
    protected void initView() {
        startView = findViewById(R.id.tv_start);
        centerView = findViewById(R.id.tv_center);
        endView = findViewById(R.id.tv_end);
        recyclerView = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.sr_content);
        onAddClick();
        initList();
        initListeners();
        refreshLayout.l();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the first page, replacing any pages gathered by load-more.
        loadComments(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgCenterManager.getInstance().removeMsgListener(msgListener);
    }

    private void onAddClick() {
        startView.setOnClickListener(v -> onBackPressed());
        endView.setVisibility(View.GONE);
        centerView.setText(getString(R.string.msg_center_comment));
    }

    private void initList() {
        commentAdapter = new CommentMsgAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.view_divider));
        statusView = new LoadMoreAdapter(recyclerView);

        statusView.setEmptyIcon(R.drawable.ic_msg_no_comment_msg);
        statusView.setEmptyText(getString(R.string.no_comment_msg));
    }

    private void initListeners() {
        statusView.setErrorClickListener(v -> refreshLayout.l());
        statusView.setEmptyClickListener(v -> refreshLayout.l());
        // The d_2 handler reloads the first page, and the e_2 handler below loads the next one.
        refreshLayout.a((d_2) refreshLayout -> {
            loadComments(false);
        });
        refreshLayout.a((com.scwang.smartrefresh.layout.a.e_2) refreshLayout -> {
            loadComments(true);
        });
        MsgCenterManager.getInstance().addMsgListener(msgListener);
    }

    private void loadComments(boolean loadmore) {
        Message2 message2 = null;
        // The anchor comes from the last shown comment. With 20 shown it is item 19, whose
        // Message2 goes to the manager with a page size of 20. Otherwise the anchor stays null and
        // the first page is requested, so a load-more on an empty list appends the first page.
        if (loadmore && !CollectionUtils.isEmpty(commentAdapter.getComments())) {
            CommentMsg commentMsg = commentAdapter.getComments().get(commentAdapter.getComments().size() - 1);
            message2 = commentMsg.getMessage();
        }
        MsgCenterManager.getInstance().loadMessages(20, MsgCenterManager.SESSION_COMMENT, message2, new MsgCenterManager.MsgCallback<CommentMsg>() {
            @Override
            public void onSuccess(List<CommentMsg> messages) {
                // states: 1 list, 2 empty, 3 error, 4 nothing more to load
                if (loadmore) {
                    // An empty page from load-more shows the no-more state; an empty fresh load
                    // shows the empty state.
                    commentAdapter.appendComments(messages);
                    refreshLayout.v(true);
                    statusView.setState(CollectionUtils.isEmpty(messages) ? LoadMoreAdapter.STATE_NO_MORE : LoadMoreAdapter.STATE_NORMAL);
                } else {
                    commentAdapter.setComments(messages);
                    refreshLayout.s(true);
                    statusView.setState(CollectionUtils.isEmpty(messages) ? LoadMoreAdapter.STATE_EMPTY : LoadMoreAdapter.STATE_NORMAL);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Failure reports false on whichever side started the load, then shows the error
                // state; tapping that state retries through the refresh layout.
                if (loadmore) {
                    refreshLayout.v(false);
                } else {
                    refreshLayout.s(false);
                }
                statusView.setState(LoadMoreAdapter.STATE_ERROR);
            }
        });
    }

    @Subscribe
    public void onEvent(LoginStateBean evt) {
        // Logout shows the empty state without clearing the adapter; login reloads the first page.
        if (!evt.isLogin()) {
            statusView.setState(LoadMoreAdapter.STATE_EMPTY);
        } else {
            loadComments(false);
        }
    }
}
