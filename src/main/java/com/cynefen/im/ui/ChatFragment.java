/*
 * Shows and drives one conversation, chosen in onCreate from the arguments by peer id and group
 * flag. onViewCreated wires the views, registers with IMManager so that handle receives incoming
 * messages, loads the newest page and marks the chat read. Pulls on the refresh layout load older
 * pages, and both kinds of page arrive in onMessagesLoaded. earliestMessage is the shared paging
 * anchor, set by whichever of loading, receiving or sending comes first. The input bar reports
 * text, pictures, voice and video through the ChatActions methods, each send reports back through
 * the SendCallback methods, and retryIds links onSending to onSendFailed for one automatic resend.
 */
package com.cynefen.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

import com.cynefen.im.R;
import com.cynefen.im.callback.ChatActions;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.MessageListCallback;
import com.cynefen.im.callback.RetryFilter;
import com.cynefen.im.callback.SendCallback;
import com.cynefen.im.constant.ChatConstants;
import com.cynefen.im.conversation.ChatConversation;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.im.widget.ChatInputLayout;
import com.cynefen.im.widget.IMCommonChatLayout;
import com.cynefen.im.widget.VoiceSendingView;
import com.tencent.imsdk.TIMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat with one peer or group: its history (older pages on pull), new messages as they come, and
 * the input bar that sends text, faces, pictures, voice and video. The open chat is kept read.
 * The host forwards onActivityResult when it starts activities for the input bar itself.
 */
public class ChatFragment extends Fragment implements ChatActions, MessageListCallback, MessageHandler,
        SendCallback, ChatInputLayout.VoiceGestureListener {
    /**
     * Argument key for the page size; the peer and group keys come from ChatConstants.
     */
    private static final String COUNT_KEY = "EXTRA_KEY_COUNT";

    private String peerId;
    private boolean isGroup;
    private int pageSize;
    /**
     * Set once in onCreate; every load, send, resend and markRead goes through it.
     */
    private ChatConversation conversation;
    /**
     * Oldest message shown: the anchor for the next older page.
     */
    private Message2 earliestMessage;
    /**
     * Null means no message is ever resent automatically; the retry dialog still works.
     */
    private RetryFilter retryFilter;
    /**
     * Ids of sent messages that the filter wants sent again if they fail.
     */
    private final Set<String> retryIds = new HashSet<>();

    private SwipeRefreshLayout refreshLayout;
    private IMCommonChatLayout chatLayout;
    private ChatInputLayout inputLayout;
    private VoiceSendingView voiceView;

    /**
     * @param peer     the peer's IM id, or the group id
     * @param isGroup  whether peer is a group
     * @param pageSize messages loaded per page
     */
    public static ChatFragment newInstance(String peer, boolean isGroup, int pageSize) {
        Bundle args = new Bundle();
        args.putString(ChatConstants.PEER_KEY, peer);
        args.putBoolean(ChatConstants.IS_GROUP_KEY, isGroup);
        args.putInt(COUNT_KEY, pageSize);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asked for each message that goes out, with its type (2 text, 3 picture, 6 voice, 7 video) and
     * id; true has a failed send of it go out once more.
     */
    public void setRetryFilter(RetryFilter retryFilter) {
        this.retryFilter = retryFilter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults apply: empty peer id, not a group, and
        // ChatConstants.DEFAULT_COUNT per page.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        peerId = args.getString(ChatConstants.PEER_KEY, "");
        isGroup = args.getBoolean(ChatConstants.IS_GROUP_KEY);
        pageSize = args.getInt(COUNT_KEY, ChatConstants.DEFAULT_COUNT);
        conversation = isGroup ? IMManager.getInstance().getGroupConversation(peerId)
                : IMManager.getInstance().getC2CConversation(peerId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The input bar needs the activity as its context.
        Context context = getActivity();
        // The message column fills the root, and voiceView is added after it so it floats centred
        // above the messages and the input bar.
        FrameLayout root = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        refreshLayout = new SwipeRefreshLayout(context);
        chatLayout = new IMCommonChatLayout(context);
        refreshLayout.addView(chatLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height 0 with weight 1 gives the message list all the height the input bar leaves.
        column.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new ChatInputLayout(context, null);
        column.addView(inputLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        voiceView = new VoiceSendingView(context, null);
        // Hidden until onRecordStart shows it.
        voiceView.setVisibility(View.GONE);
        root.addView(voiceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputLayout.setIMChatInputListener(this);
        inputLayout.setVoiceGestureDetectorListener(this);
        // When the keyboard opens, the list jumps to its last message so the latest one stays
        // above the keyboard.
        inputLayout.setupKeyboardSwitch(getActivity(), showing -> {
            if (showing) {
                chatLayout.scrollToBottom();
            }
        });
        // A touch on the messages closes the keyboard and panels; the touch itself goes on.
        chatLayout.getCommonChatRV().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(inputLayout.getPanelRoot());
            }
            return false;
        });
        // Tapping a failed message's retry mark opens the confirmation dialog in showRetryDialog.
        chatLayout.setImMessageRetryListener(this::showRetryDialog);
        // The list sits inside the chat layout, so the pull starts only when the list is at its top.
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> chatLayout.getCommonChatRV().canScrollVertically(-1));
        // Each pull asks for the page older than the current anchor; the answer comes to
        // onMessagesLoaded or onError, and both stop the spinner.
        refreshLayout.setOnRefreshListener(() -> conversation.loadHistory(pageSize, earliestMessage, this));

        // Fields outlive the view, so the anchor is reset here; this makes the next loaded page
        // count as the first and scroll to the bottom.
        earliestMessage = null;
        // Registered before the first load so no message that arrives meanwhile is missed;
        // onDestroyView removes it again.
        IMManager.getInstance().addMessageListener(this);
        conversation.loadHistory(pageSize, null, this);
        // Marks the conversation read on opening; handle marks each later message as it arrives.
        conversation.markRead(null, null);
    }

    @Override
    public void onDestroyView() {
        // Removed before the views go, so handle stops being called for a chat that is no longer
        // shown.
        IMManager.getInstance().removeMessageListener(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null only before the first onCreateView, since the view fields are never cleared.
        if (inputLayout != null) {
            inputLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- history and incoming messages

    @Override
    public void onMessagesLoaded(List<Message2> messages) {
        // Stops the spinner for the first load and for pulls alike.
        refreshLayout.setRefreshing(false);
        // An empty page leaves the anchor unchanged, so the next pull asks from the same message
        // again.
        if (messages.isEmpty()) {
            return;
        }
        // If a message was received or sent before the first page came back, the anchor is already
        // set and that page does not scroll to the bottom.
        boolean first = earliestMessage == null;
        // Oldest first: element 0 anchors the next page.
        earliestMessage = messages.get(0);
        // For example, a page of m1, m2, m3 sets the anchor to m1, and the next pull asks for
        // messages older than m1.
        chatLayout.addMessages(messages);
        if (first) {
            chatLayout.scrollToBottom();
        }
    }

    @Override
    public void onError(int code, String desc) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void handle(Message2 message) {
        // The sender field holds the conversation's peer, the sequence its type.
        if (chatLayout == null || !peerId.equals(message.getSender()) || conversation.getChatType() != message.getSequence()) {
            return;
        }
        // A chat that opened empty takes its first new message as the paging anchor.
        if (earliestMessage == null) {
            earliestMessage = message;
        }
        chatLayout.addMessage(message);
        // The chat is open, so each new message is marked read at once.
        conversation.markRead(message, null);
    }

    // ---- sending

    @Override
    public void onSending(Message2 message) {
        // A null message means nothing was queued, so nothing is shown or recorded.
        if (message == null) {
            return;
        }
        if (earliestMessage == null) {
            earliestMessage = message;
        }
        chatLayout.addMessage(message);
        chatLayout.scrollToBottom();
        // The filter is asked once, when the message first goes out. For example, a picture
        // message is asked with type 3 and its id; true puts the id in retryIds.
        if (retryFilter != null && retryFilter.shouldRetry(typeOf(message), message.getMsgId())) {
            retryIds.add(message.getMsgId());
        }
    }

    @Override
    public void onSendSuccess(Message2 message) {
        // The message is already in the list from onSending; this refreshes its shown status.
        chatLayout.updateMessage(message);
    }

    @Override
    public void onSendFailed(int code, String desc, Message2 message) {
        chatLayout.updateMessage(message);
        // remove is true only the first time for an id, so a message is resent automatically at
        // most once, and only if the filter chose it in onSending.
        if (message != null && message.getMessage() != null && retryIds.remove(message.getMsgId())) {
            conversation.resendMessage(message.getMessage(), this);
        }
    }

    /**
     * Maps the message class to the filter's type code; TipMessage counts as text, and any other
     * kind gets 0.
     */
    private static int typeOf(Message2 message) {
        if (message instanceof TipMessage) {
            return 2;
        } else if (message instanceof ImageMessage) {
            return 3;
        } else if (message instanceof AudioMessage) {
            return 6;
        } else if (message instanceof VideoMessage) {
            return 7;
        }
        return 0;
    }

    /**
     * A manual resend is independent of retryIds and can be repeated any number of times.
     */
    private void showRetryDialog(final Message2 message) {
        new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setMessage(R.string.im_chat_retry_send_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.im_chat_retry, (dialog, which) -> {
                    dialog.dismiss();
                    if (message != null && message.getMessage() != null) {
                        // The resend reports back through this fragment's SendCallback methods,
                        // like a first send.
                        conversation.resendMessage(message.getMessage(), this);
                    }
                })
                .show();
    }

    /**
     * Each of the input bar's results goes to the conversation with this fragment as the callback,
     * so it shows up through onSending.
     */
    @Override
    public void onTextResult(String text) {
        conversation.sendText(text, this);
    }

    @Override
    public void onMessageResult(TIMMessage message, String text) {
        conversation.sendMessage(message, this);
    }

    @Override
    public void onImageResult(String path, boolean isOri) {
        conversation.sendImage(path, isOri, this);
    }

    @Override
    public void onVoiceSent(long duration, String path) {
        conversation.sendVoice(duration, path, this);
    }

    @Override
    public void onVideoSent(long duration, String path) {
        conversation.sendVideo(duration, path, this);
    }

    // ---- activities started for the input bar; their results come back to onActivityResult

    @Override
    public void setMode(int requestCode) {
        // Opens a picker for any app that returns image content; the result comes back through
        // onActivityResult to the input bar.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setStatus(int status) {
    }

    @Override
    public void openUri(Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, nothing is started and no result ever comes back.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startCropForResult(Uri uri, int requestCode) {
        // Records a video with the camera app into uri; quality 1 asks for high quality.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        // Started from the fragment so the result returns to this fragment's onActivityResult and
        // reaches the input bar.
        startActivityForResult(intent, requestCode);
    }

    // ---- voice recording prompt

    @Override
    public void onRecordStart() {
        // The overlay stays visible from the start of recording until onRecordStop.
        voiceView.setVisibility(View.VISIBLE);
        voiceView.showRecording();
    }

    @Override
    public void onRecordStop() {
        voiceView.cancelAnimation();
        voiceView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordCancelWarn() {
        // Switches the overlay to its cancel prompt while the recording is still running.
        voiceView.showCancel();
    }
}
