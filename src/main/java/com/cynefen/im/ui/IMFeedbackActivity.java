/*
 * A one-to-one chat screen with the peer whose id arrives in the "peer" extra. Before the history
 * loads, it can show one rich-text message parsed from a JSON file named in the "fileName" extra.
 * The activity registers with IMManager for incoming messages and gets the conversation it sends
 * through. Text, image, voice, video and raw messages from the input widget go to that
 * conversation, with the activity as the send callback. Each send outcome then updates the
 * message's row. Pull-to-refresh asks for older history pages keyed on earliestMessage, and
 * onDestroy unregisters the listener.
 */
package com.cynefen.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.cynefen.im.R;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.MessageElement;
import com.cynefen.im.model.RichTextBody;
import com.cynefen.im.model.SpanInfo;
import com.cynefen.im.model.TextMessage;
import com.cynefen.im.callback.ChatActions;
import com.cynefen.im.callback.ConversationCallback;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.MessageListCallback;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.callback.SendCallback;
import com.cynefen.im.callback.UserProfileCallback;
import com.cynefen.im.conversation.ChatConversation;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.widget.ChatInputLayout;
import com.cynefen.im.widget.IMCommonChatLayout;
import com.cynefen.im.widget.VoiceSendingView;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

/**
 * Routed under "/im/IMFeedbackActivity"; launchers must supply PEER_KEY, while FILE_NAME_KEY is
 * optional.
 */
@Route(path = "/im/IMFeedbackActivity")
public class IMFeedbackActivity extends FragmentActivity implements ChatActions, MessageListCallback, MessageHandler,
        SendCallback, ConversationCallback, ChatInputLayout.VoiceGestureListener {

    public static final  String PEER_KEY      = "peer";
    public static final  String FILE_NAME_KEY = "fileName";
    /**
     * Number of messages asked for each time the user pulls to refresh.
     */
    private final int           pageSize      = 10;
    private View                backView;
    private SwipeRefreshLayout  refreshLayout;
    private IMCommonChatLayout  chatLayout;
    private ChatInputLayout     inputLayout;
    private VoiceSendingView    voiceView;
    private String              peerId;
    private ChatConversation    messageLoader;
    private RichTextBody        feedbackInfo;
    /**
     * Anchor for the next history page. It is set from the first message sent or received while it
     * is still null, and replaced by the first message of each loaded page.
     */
    private Message2            earliestMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The locale is updated before super.onCreate and the layout inflate. requestWindowFeature
        // must come before setContentView or Android rejects it.
        MessageParser.updateLocale(getBaseContext());
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Intent data is read before loadHistory because peerId and feedbackInfo are used there.
        // initViews runs first so chatLayout exists when loadHistory adds the feedback message.
        loadIntentData();
        setContentView(R.layout.moduleim_activity_feedback);
        initViews();
        loadHistory();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        String fileName = intent.getStringExtra(FILE_NAME_KEY);
        if (StringUtils.isNotEmpty(fileName)) {
            String content = FileUtils.readFile(this, fileName);
            // The file content is parsed with Gson into a RichTextBody, which loadHistory turns
            // into the first displayed message.
            feedbackInfo = new Gson().fromJson(content, RichTextBody.class);
        }
        if (intent.hasExtra(PEER_KEY)) {
            peerId = intent.getStringExtra(PEER_KEY);
        } else {
            finish();
        }
    }

    public void initViews() {
        backView = this.findViewById(R.id.back_iv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_refresh_layout);
        chatLayout = (IMCommonChatLayout) findViewById(R.id.common_chat_layout);
        inputLayout = (ChatInputLayout) findViewById(R.id.chat_input_layout);
        voiceView = (VoiceSendingView) findViewById(R.id.chat_voice_sending);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMFeedbackActivity.this.finish();
            }
        });
        inputLayout.setInputMode(ChatInputLayout.InputMode.TEXT);
        inputLayout.setIMChatInputListener(this);
        inputLayout.setVoiceGestureDetectorListener(this);
        // When the keyboard/panel switch reports the board showing, the list scrolls to its last
        // message so it isn't hidden behind the board.
        inputLayout.setupKeyboardSwitch(this, new cn.dreamtobe.kpswitch.b.c_2.b_2() {
            @Override
            public void a(boolean isBoardShowing) {
                if (isBoardShowing) {
                    chatLayout.scrollToBottom();
                }
            }
        });
        // On both down and up touches, the input layout's panel root goes to a_2.b. Returning
        // false leaves the event unconsumed so the layout still handles it.
        chatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    cn.dreamtobe.kpswitch.b.a_2.b(inputLayout.getPanelRoot());
                }
                return false;
            }
        });
        // The same hook sits on the inner RecyclerView, because touches on the list go to it
        // rather than to chatLayout's listener.
        chatLayout.getCommonChatRV().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    cn.dreamtobe.kpswitch.b.a_2.b(inputLayout.getPanelRoot());
                }
                return false;
            }
        });

        chatLayout.setImMessageRetryListener(new ResendListener() {
            @Override
            public void onResend(final Message2 message) {
                showRetryDialog(message);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // messageLoader is null until loadHistory runs. On the first pull earliestMessage
                // may still be null, so the loader gets no anchor.
                if (null != messageLoader)
                    messageLoader.loadHistory(pageSize, earliestMessage, IMFeedbackActivity.this);
            }
        });
    }

    private void loadHistory() {
        // The listener is added before messageLoader is set; handle() returns early while
        // messageLoader is null, so messages in that window are not shown.
        IMManager.getInstance().addMessageListener(this);
        messageLoader = IMManager.getInstance().getC2CConversation(peerId);
        if (feedbackInfo != null) {
            // Builds a local message from the feedback file's text and spans; it is only added to
            // the list and is never sent through the conversation.
            final TextMessage textMessage = new TextMessage();
            // The profile callback only sets the peer's face URL as the message extra; it can
            // arrive after addMessage below has already shown the message.
            IMManager.getInstance().getUserProfile(peerId, new UserProfileCallback() {
                @Override
                public void onProfile(TIMUserProfile tiProfile) {
                    if (tiProfile != null) {
                        textMessage.setExtra(tiProfile.getFaceUrl());
                    }
                }
            });
            textMessage.setOriginalText(feedbackInfo.getText());
            for (MessageElement element : feedbackInfo.getSpans()) {
                textMessage.addSegment(element);
            }
            chatLayout.addMessage(textMessage);
        }
    }

    @Override
    public void onSending(Message2 message2) {
        // Sent messages seed the history anchor only when nothing has set it yet; later sends do
        // not move it.
        if (earliestMessage == null) {
            earliestMessage = message2;
        }
        chatLayout.addMessage(message2);
    }

    @Override
    public void handle(Message2 message2) {
        // Drops every message until both the peer id and the conversation are known.
        if (StringUtils.isEmpty(peerId) || null == messageLoader) {
            return;
        }
        // Only show messages that belong to this conversation
        if (peerId.equals(message2.getSender()) && messageLoader.getChatType() == message2.getSequence()) {
            if (earliestMessage == null) {
                earliestMessage = message2;
            }
            chatLayout.addMessage(message2);
        }
    }

    @Override
    public void onImageResult(String imagePath, boolean isOri) {
        // Each send passes this activity as SendCallback, so onSending, onSendSuccess and
        // onSendFailed all report back here.
        messageLoader.sendImage(imagePath, isOri, this);
    }

    @Override
    public void onTextResult(String text) {
        messageLoader.sendText(text, this);
    }

    @Override
    public void onMessageResult(TIMMessage message, String description) {
        messageLoader.sendMessage(message, this);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRecordStart() {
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
        voiceView.showCancel();
    }

    @Override
    public void onVoiceSent(long length, String path) {
        messageLoader.sendVoice(length, path, this);
    }

    @Override
    public void onVideoSent(long length, String path) {
        messageLoader.sendVideo(length, path, this);
    }

    @Override
    public void startCropForResult(Uri uri, int requestCode) {
        // Despite the method name, this starts the camera in video-capture mode, writing to uri.
        // EXTRA_VIDEO_QUALITY 1 asks Android for high quality.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openUri(Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture starts only if some app can handle it; otherwise the call does nothing and
        // no result comes back.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void setMode(int mode) {
        // Opens the system content picker limited to images, with mode used as the request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, mode);
    }

    @Override
    public void setStatus(int status) {

    }

    @Override
    public void onSendSuccess(Message2 imMessage) {
        // Success and failure both just refresh the message's row with its current state.
        chatLayout.updateMessage(imMessage);
    }

    @Override
    public void onSendFailed(int code, String desc, Message2 imMessage) {
        chatLayout.updateMessage(imMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the capture and picker intents started here are forwarded to the input
        // widget.
        inputLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters from IMManager so it stops delivering messages to this destroyed activity.
        IMManager.getInstance().removeMessageListener((MessageHandler) this);
        super.onDestroy();
    }
    @Override
    public void onConversation(SpanInfo spanInfo) {
        // Opens the URL of a tapped span's content in IMWebActivity.
        Intent intent = new Intent(IMFeedbackActivity.this, IMWebActivity.class);
        intent.putExtra(IMWebActivity.URL_KEY, spanInfo.getContent().getUrl());
        startActivity(intent);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Both the error path and the success path stop the refresh spinner.
        refreshLayout.setRefreshing(false);
    }
    @Override
    public void onMessagesLoaded(List<Message2> messages) {
        refreshLayout.setRefreshing(false);
        if (!AndroidUtils.isCollectionEmpty(messages)) {
            // The first item of the returned page becomes the anchor passed to the next
            // loadHistory call. An empty or null page leaves the anchor unchanged and adds
            // nothing.
            earliestMessage = messages.get(0);
            chatLayout.addMessages(messages);
        }
    }

    private void showRetryDialog(final Message2 imMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.im_chat_retry_send_tips);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.im_chat_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resends the wrapped SDK message, not the Message2 wrapper, skipping the resend
                // when either is null.
                if (imMessage != null && imMessage.getMessage() != null) {
                    messageLoader.resendMessage(imMessage.getMessage(), IMFeedbackActivity.this);
                }
            }
        });
        builder.show();
    }
}
