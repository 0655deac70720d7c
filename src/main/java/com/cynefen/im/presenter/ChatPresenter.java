/*
 * Connects a live group chat screen to the IM layer. joinGroup records the group id; when the join
 * completes it opens the group conversation, requests up to 100 history messages and registers
 * this presenter for incoming messages. Until then isSessionReady is false, and the send paths
 * that check the conversation return without sending. Text, image and custom messages pass a
 * RetryFilter check before going to the conversation, and send progress is mirrored into
 * IMLiveChatLayout. leaveGroup quits the group, logs out and removes the listener.
 */
package com.cynefen.im.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.cynefen.im.R;
import com.cynefen.im.model.CardMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.NumericHolder;
import com.cynefen.im.model.PayloadMessage;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.UrlMessage;
import com.cynefen.im.callback.ChatActions;
import com.cynefen.im.callback.GroupListCallback;
import com.cynefen.im.callback.LoadingCallback;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.MessageListCallback;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.RetryFilter;
import com.cynefen.im.callback.SendCallback;
import com.cynefen.im.callback.SimpleCallback;
import com.cynefen.im.conversation.ChatConversation;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.helper.TimeUtil;
import com.cynefen.im.widget.IMLiveChatLayout;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

public class ChatPresenter implements
        ChatActions, MessageListCallback, MessageHandler, SendCallback {

    /**
     * Shared generator for dice rolls.
     */
    private Random random = new Random();

    private Activity activity;
    private IMLiveChatLayout chatLayout;
    /**
     * Consulted before each outgoing text, image or custom message; while it is null, those paths
     * send nothing.
     */
    private RetryFilter permissionChecker;
    /**
     * Set at the start of joinGroup and compared with message senders and with group ids in
     * quitOtherGroups.
     */
    private String activityId;

    /**
     * Null until a join completes, and most send paths check it and do nothing while it is null.
     */
    private ChatConversation groupSession;

    public ChatPresenter(Activity activity, IMLiveChatLayout chatLayout) {
        this.activity = activity;
        this.chatLayout = chatLayout;
    }

    public void setPermissionChecker(RetryFilter permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    /**
     * The conversation is fetched and its history requested before the presenter starts listening
     * for live messages. callback.onSuccess runs only after both steps.
     */
    public void joinGroup(final String groupId, @NonNull final ReadCallback callback) {
        this.activityId = groupId;
        IMManager.getInstance().joinGroup(groupId, new SimpleCallback() {
            @Override
            public void onComplete() {
                groupSession = IMManager.getInstance().getGroupConversation(groupId, false);
                // The history arrives in onMessagesLoaded on this presenter.
                groupSession.loadHistory(100, null, ChatPresenter.this);
                IMManager.getInstance().addMessageListener(ChatPresenter.this);
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Code 10013 takes the same setup path as success, and onSuccess is
                // invoked.
                if (10013 == errorCode) {
                    groupSession = IMManager.getInstance().getGroupConversation(groupId, false);
                    groupSession.loadHistory(100, null, ChatPresenter.this);
                    IMManager.getInstance().addMessageListener(ChatPresenter.this);
                    callback.onSuccess();
                } else {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Does not join any group. It logs in only when userId is not the current login user;
     * otherwise callback succeeds at once and userSig is not used.
     */
    public void enterGroupIfNeeded(String userId, String userSig, ReadCallback callback) {
        if (!IMManager.getInstance().isLoginUser(userId)) {
            IMManager.getInstance().loginWithCallback(userId, userSig, callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Quits every group in the user's list except activityId, and an error while listing groups is
     * ignored. activityId must be set first, or equals throws.
     */
    private void quitOtherGroups() {
        IMManager.getInstance().getGroupList(new GroupListCallback() {
            @Override
            public void onGroupsLoaded(List<TIMGroupBaseInfo> groups) {
                for (TIMGroupBaseInfo info : groups) {
                    if (!activityId.equals(info.getGroupId())) {
                        IMManager.getInstance().quitGroup(info.getGroupId(), null);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    public boolean isSessionReady() {
        return groupSession != null;
    }

    public void registerGroupListener(LoadingCallback listener) {
        IMManager.getInstance().setUserStatusListener(listener);
    }

    @Override
    public void handle(Message2 message) {
        // Shows a message only after a group is joined, when the message's getSender equals
        // activityId and its getSequence equals the conversation's chat type. Every other message
        // is dropped.
        if (StringUtils.isEmpty(activityId) || groupSession == null) {
            return;
        }

        if ((!activityId.equals(message.getSender()) || groupSession.getChatType() != message.getSequence())) {
            return;
        }
        chatLayout.addMessage(message);
    }

    @Override
    public void onSendSuccess(Message2 message) {
        chatLayout.updateMessage(message);
    }

    @Override
    public void onSendFailed(int code, String desc, Message2 message) {
        // Only code 80001 has handling: a short toast with im_input_not_dirty. For any other code
        // nothing updates the layout.
        if (code == 80001) {
            Toast.makeText(activity, R.string.im_input_not_dirty, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onSending(Message2 message) {
        // The pending message is added here, and onSendSuccess later passes it to updateMessage.
        chatLayout.addMessage(message);
    }

    @Override
    public void onImageResult(String file, boolean isOrigin) {
        if (permissionChecker == null || groupSession == null) {
            return;
        }

        // The filter is asked with kind 3 and the file path, and only a true answer sends the
        // image.
        if (permissionChecker.shouldRetry(3, file)) {
            groupSession.sendImage(file, isOrigin, this);
        }
    }

    @Override
    public void onTextResult(String text) {
        if (permissionChecker == null || groupSession == null) {
            return;
        }

        // Text is checked with kind 2, and only a true answer sends it.
        if (permissionChecker.shouldRetry(2, text)) {
            groupSession.sendText(text, this);
        }
    }

    @Override
    public void onMessageResult(TIMMessage message, String summary) {
        if (permissionChecker == null || groupSession == null) {
            return;
        }

        // Custom messages use the same kind as text, with summary as the content checked.
        if (permissionChecker.shouldRetry(2, summary)) {
            groupSession.sendMessage(message, this);
        }
    }

    @Override
    public void onVoiceSent(long duration, String file) {

    }

    @Override
    public void onVideoSent(long duration, String file) {

    }

    @Override
    public void openUri(Uri uri, int requestCode) {
        // The camera writes its output to uri. If no app can handle the capture, nothing starts
        // and no result returns.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(captureIntent, requestCode);
        }
    }

    @Override
    public void startCropForResult(Uri uri, int requestCode) {

    }

    @Override
    public void setMode(int requestCode) {
        // Opens a picker for any image type, and the result returns to the activity under
        // requestCode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setStatus(int status) {

    }

    @Override
    public void startActivityForResult2(Intent intentBrowser, int requestCode) {
        activity.startActivityForResult(intentBrowser, requestCode);
    }

    /**
     * Hands the message's underlying TIM message to resendMessage, and this presenter receives the
     * send callbacks.
     */
    public void recallMessage(Message2 message) {
        if (groupSession == null) {
            return;
        }
        groupSession.resendMessage(message.getMessage(), this);
    }

    public void sendStructuredMessage(String peerAccount, String nickname, String playerInfo,
                                      int teamNumber, String teamName, String imageUrl,
                                      String buttonText) {
        // The card is only added to the local layout; nothing is sent.
        CardMessage message = new CardMessage();
        message.setPeerId(peerAccount);
        message.setRemark(nickname);
        message.setExtra(playerInfo);
        message.setFlags(teamNumber);
        message.setTitle(teamName);
        message.setSubtitle(imageUrl);
        message.setIconUrl(buttonText);
        chatLayout.addMessage(message);
    }

    /**
     * sendTextMessage, sendAudioMessage and sendCardMessage differ only in the TipMessage type (1,
     * 4 and 9), and each only adds to the local layout.
     */
    public void sendTextMessage(String message) {
        TipMessage msg = new TipMessage();
        msg.setType(1);
        msg.appendText(message);

        chatLayout.addMessage(msg);
    }

    public void sendAudioMessage(String contact) {
        TipMessage msg = new TipMessage();
        msg.setType(4);
        msg.appendText(contact);

        chatLayout.addMessage(msg);
    }

    public void sendCardMessage(String card) {
        TipMessage msg = new TipMessage();
        msg.setType(9);
        msg.appendText(card);

        chatLayout.addMessage(msg);
    }

    public void sendLinkMessage(String title, String url) {
        UrlMessage msg = new UrlMessage();
        msg.setTitle(title);
        msg.setUrl(url);

        chatLayout.addMessage(msg);
    }

    /**
     * nextInt(6) gives 0..5, so the roll is 1..6. A roll of 4 is sent as
     * {"userAction":1001,"actionParam":{"number":4}} in UTF-8. This path does not ask the
     * RetryFilter.
     */
    public void sendDiceMessage() {
        if (groupSession == null) {
            return;
        }
        int diceValue = random.nextInt(6) + 1;
        String content = "{\"userAction\":1001,\"actionParam\":{\"number\":" + diceValue + "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(content.getBytes(Charset.forName("UTF-8")));
        message.addElement(customElem);
        groupSession.sendMessage(message, this);
    }

    public void leaveGroup() {
        // Quit results are ignored, and logout and listener removal run at once without waiting
        // for the quit to finish.
        IMManager.getInstance().quitGroup(activityId, new SimpleCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });

        IMManager.getInstance().logout();
        IMManager.getInstance().removeMessageListener(this);
    }

    /**
     * Walks messages from the last toward the first and stops at the first one older than one
     * hour; only the messages after it are shown. With 5 messages where index 1 is the first old
     * one met from the end, offset becomes 2 and indices 2..4 are added. If none is old, all are
     * added; if the last is old, none are. Numeric payloads of every visited message, including
     * the one that stops the walk, are set to 2 and 1.0.
     */
    @Override
    public void onMessagesLoaded(List<Message2> messages) {
        if (AndroidUtils.isCollectionEmpty(messages)) {
            return;
        }

        int size = messages.size();
        int offset = 0;
        for (int i = size - 1; i > -1; i--) {
            Message2 m = messages.get(i);
            boolean check = TimeUtil.isOlderThanOneHour(m.getTimestamp());

            if (m instanceof PayloadMessage) {
                PayloadMessage pm = (PayloadMessage) m;
                if (pm.getPayload() instanceof NumericHolder) {
                    NumericHolder holder = (NumericHolder)pm.getPayload();
                    holder.setIntValue(2);
                    holder.setDoubleValue(1.0);
                }
            }

            if (check) {
                offset = i + 1;
                break;
            }
        }
        if (offset < size) {
            chatLayout.addMessages(messages.subList(offset, size));
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {

    }
}
