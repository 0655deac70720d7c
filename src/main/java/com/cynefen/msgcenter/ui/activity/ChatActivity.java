/*
 * Hosts a one-to-one chat screen. It reads the peer id and name from the launch intent, embeds a
 * chat fragment for that peer, and shows a follow button in the title bar once the relationship
 * with the peer has been fetched. While the screen lives, a message-center listener marks the
 * peer's session read when chat messages arrive; it is added in initView and removed in onDestroy.
 * onAddClick fills targetUserId and following from the server, and toggleFollow does nothing until
 * that has happened. A logout event closes the screen.
 */
package com.cynefen.msgcenter.ui.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.im.callback.RetryFilter;
import com.cynefen.im.ui.ChatFragment;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.session.api.MsgListener;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.ChatMsg;
import com.cynefen.msgcenter.session.MsgCenterManager;

import app.media.ServiceHolder;
import app.recycler.ToastUtils;
import event.NetworkStateEvent;

import model.AppointUserInfo;
import model.FollowsInfo;
import model.LoginStateBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/msg/ChatActivity")
public class ChatActivity extends BaseActivity {
    /**
     * Extra keys written by start and read back in initIntentArgs; both sides must use these same
     * constants.
     */
    private static final String EXTRA_PEER = "extra_peer";
    private static final String EXTRA_NAME = "extra_name";
    private String peerId;
    private String peerName;

    private TextView backView;
    private TextView centerView;
    private TextView followView;
    /**
     * Set only from the appoint-user response. While it is empty, the follow button does nothing
     * and onAddClick queries by peerId with relation "1".
     */
    private String targetUserId;
    /**
     * Whether the current user follows targetUserId. It is reset on init and then set from the
     * server response or after a successful follow or unfollow call. It picks both the button
     * label and which service call toggleFollow makes.
     */
    private boolean following;
    private ChatFragment chatFragment;

    /**
     * The peer becomes peerId, which is given to the fragment and to markRead; peerName becomes
     * the title text.
     */
    public static void start(Context context, String peer, String peerName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_PEER, peer);
        intent.putExtra(EXTRA_NAME, peerName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the chat fragment for screens it started; chatFragment is assigned
        // in initView, so this relies on initView having run first.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }

    private MsgListener msgListener = new MsgListener() {
        @Override
        public void onMessage(BaseMsg msg) {
            // Anything that is not a ChatMsg is ignored, and every ChatMsg marks the peerId
            // session read.
            if (msg == null || !(msg instanceof ChatMsg)) {
                return;
            }
            MsgCenterManager.getInstance().markRead(peerId);
        }
    };

    @Override
    protected void initView() {
        // Must run first: the title text and the fragment's peer id below read peerId and
        // peerName.
        initIntentArgs();
        backView = findViewById(R.id.tv_start);
        centerView = findViewById(R.id.tv_center);
        followView = findViewById(R.id.tv_end);
        backView.setOnClickListener(v -> onBackPressed());
        // Kept hidden until onAddClick's response makes it visible with the right label.
        followView.setVisibility(View.GONE);
        followView.setOnClickListener(v -> toggleFollow());
        centerView.setText(peerName);

        // A screen recreated from saved state already holds its restored fragment.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        boolean restored = chatFragment != null;
        if (!restored) {
            chatFragment = ChatFragment.newInstance(peerId, false, 10);
        }
        // Set on new and restored fragments alike, so the filter is in place on either path.
        chatFragment.setRetryFilter(new RetryFilter() {
            @Override
            public boolean shouldRetry(int msgType, String msgID) {
                // Turns the type code into an analytics label: 2, 3, 6 and 7 become text, picture,
                // voice and video, and any other code returns at once without logging. For
                // example, msgType 6 logs message_type "voice" and posts a NetworkStateEvent.
                // Every path returns false.
                String messageType;
                switch (msgType) {
                    case 2:
                        messageType = "text";
                        break;
                    case 3:
                        messageType = "picture";
                        break;
                    case 6:
                        messageType = "voice";
                        break;
                    case 7:
                        messageType = "video";
                        break;
                    default:
                        return false;
                }
                Analytics.INSTANCE.newEvent("send_private_massage").addParam("message_type", messageType).send();
                EventBus.getDefault().post(new NetworkStateEvent());
                return false;
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A restored fragment is already attached to the container, and adding it a second time
        // would throw, so only a new one is added.
        if (!restored) {
            transaction.add(R.id.fl_fragment_container, chatFragment);
        }
        transaction.show(chatFragment);
        // Lets the commit go through even after state has been saved, at the cost of losing this
        // transaction if that state is later restored.
        transaction.commitAllowingStateLoss();

        MsgCenterManager.getInstance().addMsgListener(msgListener);
        // Fetches the relationship at startup, so the follow button can appear with the right
        // label.
        onAddClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgCenterManager.getInstance().removeMsgListener(msgListener);
    }

    /**
     * When following, it calls getFollowers and on success switches to not following; otherwise it
     * calls getFollows and switches to following. The FollowsInfo body is cast but not read.
     * following and the label change only on success, so a failed call leaves both as they were.
     */
    private void toggleFollow() {
        if (TextUtils.isEmpty(targetUserId)) {
            return;
        }
        if (following) {
            ServiceHolder.INSTANCE.getUserService().getFollowers(this, targetUserId, new ApiObserver() {
                @Override
                public void onNext(Object o) {
                    handleFollow((FollowsInfo) o);
                }

                @Override
                public void onFailure(ApiException e) {
                    ToastUtils.show(R.string.cancel_focus_fail);
                }

                public void handleFollow(FollowsInfo followsInfo) {
                    ToastUtils.show(R.string.cancel_focus_suc);
                    following = false;
                    followView.setText(getString(R.string.focus_add));
                }
            });
        } else {
            ServiceHolder.INSTANCE.getUserService().getFollows(this, targetUserId, new ApiObserver() {
                @Override
                public void onNext(Object o) {
                    handleFollow((FollowsInfo) o);
                }

                @Override
                public void onFailure(ApiException e) {
                    ToastUtils.show(R.string.focus_fail);
                }

                public void handleFollow(FollowsInfo followsInfo) {
                    ToastUtils.show(R.string.focus_suc);
                    following = true;
                    followView.setText(getString(R.string.focus_already));
                }
            });
        }
    }

    private void initIntentArgs() {
        // If extras are absent, peerId and peerName stay null; following is reset to false either
        // way.
        if (getIntent() != null) {
            peerId = getIntent().getStringExtra(EXTRA_PEER);
            peerName = getIntent().getStringExtra(EXTRA_NAME);
        }
        following = false;
    }

    public void onAddClick() {
        String id;
        String relation;
        // Before any response it sends peerId with relation "1"; after one it sends targetUserId
        // with relation "2". Success stores following and targetUserId and shows the button, and
        // failure toasts the server message.
        if (TextUtils.isEmpty(targetUserId)) {
            id = peerId;
            relation = "1";
        } else {
            id = targetUserId;
            relation = "2";
        }
        ServiceHolder.INSTANCE.getUserService().getAppointUser(this, id, relation, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleAppointInfo((AppointUserInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showMessage(e.getMessage());
            }

            public void handleAppointInfo(AppointUserInfo appointUserInfo) {
                following = appointUserInfo.getRelationship().isFollowing();
                targetUserId = appointUserInfo.getUser().getUserId();
                followView.setText(following ? getString(R.string.focus_already) : getString(R.string.focus_add));
                followView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe
    public void onEvent(LoginStateBean evt) {
        // Logging out closes the chat; login events are ignored.
        if (!evt.isLogin()) {
            finish();
        }
    }

    @Override
    public String getSource() {
        return "chat";
    }
}
