/*
 * Test screen where one of two hard-coded users logs in through IMManager, opens a C2C
 * conversation with the other, and sends text, image, voice, video, raw or dice messages. The
 * input widgets report content through the ChatActions and VoiceGestureListener callbacks. Each
 * send path first checks chatOpened, then passes the content to the ChatConversation held in
 * messageSender, with this activity as SendCallback. onSending adds the outgoing message to the
 * chat list and onSendSuccess updates it, while incoming messages arrive through handle. The steps
 * must run in order: log in, open a chat, then send.
 */
package com.cynefen.im.ui.test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cynefen.im.R;
import com.cynefen.im.callback.ChatActions;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.SendCallback;
import com.cynefen.im.conversation.ChatConversation;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.Message2;
import com.cynefen.im.widget.ChatInputLayout;
import com.cynefen.im.widget.IMCommonChatLayout;
import com.cynefen.im.widget.VoiceSendingView;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用以测试 聊天视图，输入框
 */

public class SimpleChatActivity extends FragmentActivity implements View.OnClickListener, ChatActions, MessageHandler,
        SendCallback, ChatInputLayout.VoiceGestureListener {
    private static final String TAG = "ResolvedActivity";
    private IMCommonChatLayout chatLayout;
    private ChatInputLayout chatInputLayout;
    private VoiceSendingView voiceSendingView;

    /**
     * Null until openChat succeeds, and every send path checks it through chatOpened. It keeps the
     * last opened receiver until a later openChat replaces it.
     */
    private ChatConversation messageSender;

    private Button loginFirstButton, loginSecondButton;
    private Button sendFirstButton, sendSecondButton;
    private Button diceButton;

    /**
     * Set by login before the login result is known, so it can name a user whose login failed;
     * openChat checks again with isLoginUser.
     */
    private Map<String, String> currentUser;
    /**
     * Filled by initUsers with two maps, each holding an identifier and its usersig. onClick reads
     * index 0 and index 1.
     */
    private List<HashMap<String, String>> userList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any button can be clicked, so userList.get(0) and get(1) in onClick always
        // have entries.
        initUsers();
        setContentView(R.layout.moduleim_activity_simplechat);
        // Registered here and removed in onDestroy. While it is registered, handle appends
        // incoming messages to chatLayout.
        IMManager.getInstance().addMessageListener(this);

        loginFirstButton = findViewById(R.id.button1);
        loginSecondButton = findViewById(R.id.button2);
        sendFirstButton = findViewById(R.id.button3);
        sendSecondButton = findViewById(R.id.button4);
        diceButton = findViewById(R.id.button5);
        chatLayout = findViewById(R.id.commonchat_layout);
        chatInputLayout = findViewById(R.id.chat_input_layout);
        voiceSendingView = findViewById(R.id.voice_sending);
        chatInputLayout.setupKeyboard(this);
        // The input layout reports composed content back through this activity's ChatActions
        // methods, and voice gestures through VoiceGestureListener.
        chatInputLayout.setIMChatInputListener(this);
        chatInputLayout.setVoiceGestureDetectorListener(this);
        loginFirstButton.setOnClickListener(this);
        loginSecondButton.setOnClickListener(this);
        sendFirstButton.setOnClickListener(this);
        sendSecondButton.setOnClickListener(this);
        diceButton.setOnClickListener(this);
    }

    private void initUsers() {
        HashMap<String, String> user1 = new HashMap<>(2);
        user1.put("identifier", "user_1001");
        user1.put("usersig", "eJxlj11PgzAUhu-5FU2vjZbyFbxblIsacBIWpN40hZbt6ATs6sZi-O9OtkQSz7l8nrxv3i8HIYRXaXEtm6b-7Kywx0FjdIswwVd-cBhACWmFZ9Q-qMcBjBaytdpM0A2CgBIyd0DpzkILF2Mja6hBeOT3-Lm4U29iajsn*ScexV4YzxVYTzBL*B3L77O9zQ6s4pwXGZOHtnyhW*bny6PmdeQ*vTZNElJKx3C7ZptFWhpb0Zpz21RU9*UqIf74yFnuFiF7DhY3DzqVCuIPtZxVWnjXl2n09HEceTO612YHfTcJlLiBS8-DsPPt-ABTI177");
        userList.add(user1);
        HashMap<String, String> user2 = new HashMap<>(2);
        user2.put("identifier", "user_1002");
        user2.put("usersig", "eJxlj0FPgzAAhe-8CtKrRkpZQbwZUMBhFAV1XBoKhVUHFOiWofG-q2yJGN-1*-Je3oeiqiqIw8ezLM-bbSOJHAUD6oUKIDj9hULwgmSSGH3xD7K94D0jWSlZP0EdY4wgnDu8YI3kJT8a64xyyokBf6LbM3Eo3si0dmhafHPLNsw-Cq8meHu1coLItUo-2FSecOPta5oH*X3CfB8*VKYnnfSZLnvTjjZj8kRPomB9GbajGSer6129OO*op70jLbK6xPHDrnPT5VBXd2np7nXt5mU2KXnNjteQjbGBbGtGd6wfeNtMAoI61tHhGFA*lS9h*V8-");
        userList.add(user2);
    }

    /**
     * Records the user as current at once, then asks IMManager to log in with its identifier and
     * usersig. The outcome only shows as a toast, plus a log line on success, so nothing else
     * waits on it.
     */
    private void login(Map<String, String> user) {
        currentUser = user;
        IMManager.getInstance().loginWithCallback(user.get("identifier"), user.get("usersig"), new ReadCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess");
                Toast.makeText(SimpleChatActivity.this, "imLogin onSuccess", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(SimpleChatActivity.this, "imLogin onFailure", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs out whoever is logged in and reports the result only as a toast.
     */
    private void logout() {
        IMManager.getInstance().logoutWithCallback(new ReadCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(SimpleChatActivity.this, "imLogout onSuccess", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(SimpleChatActivity.this, "imLogout onFailure", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void setStatus(int status) {
    }


    //******************************拍照和选择图片回调******************************
    @Override
    public void onImageResult(String imagePath, boolean sendOriImage) {
        // Each send callback returns early, after the toast from chatOpened, when no conversation
        // has been opened.
        if (!chatOpened()) return;
        messageSender.sendImage(imagePath, sendOriImage, this);
    }

    @Override
    public void onTextResult(String content) {
        if (!chatOpened()) return;
        messageSender.sendText(content, this);
    }

    @Override
    public void onMessageResult(TIMMessage message, String extra) {
        if (!chatOpened()) return;
        messageSender.sendMessage(message, this);
    }

    @Override
    public void onRecordStart() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
    }

    @Override
    public void onRecordStop() {
        voiceSendingView.cancelAnimation();
        voiceSendingView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordCancelWarn() {
        voiceSendingView.showCancel();
    }

    @Override
    public void onVoiceSent(long duration, String path) {
        Toast.makeText(this, "duration" + duration + path, Toast.LENGTH_LONG).show();
        // The toast above is shown before this check, so it appears even when no chat is open.
        if (!chatOpened()) return;
        messageSender.sendVoice(duration, path, this);
    }

    @Override
    public void onVideoSent(long duration, String path) {
        if (!chatOpened()) return;
        messageSender.sendVideo(duration, path, this);
    }

    @Override
    public void startCropForResult(Uri uri, int SELECT_COMMON_VIDEO) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, SELECT_COMMON_VIDEO);
    }

    @Override
    public void openUri(Uri uri, int PHOTO_FROM_CAMERA) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when some app can handle image capture; otherwise the call does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTO_FROM_CAMERA);
        }
    }

    @Override
    public void setMode(int fileType) {
        // Opens a picker for any image type and uses fileType as the request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, fileType);
    }

    @Override
    public void startActivityForResult2(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the input layout, including results of the capture and picker
        // intents started above, so it can handle what it asked for.
        chatInputLayout.onActivityResult(requestCode, resultCode, data);
    }

    //***************************************消息发送回调*****************************************
    @Override
    public void onSendSuccess(Message2 message) {
        // Updates the chat list entry that onSending added, using the message the send returned.
        Log.d("message","success");
        chatLayout.updateMessage(message);
        Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendFailed(int code, String desc, Message2 message) {
        // A failed send only shows a toast and logs desc; the message that onSending added stays
        // in the list unchanged.
        Toast.makeText(this, "Fail", Toast.LENGTH_LONG).show();
        Log.d("message","Fail "+desc);
    }

    @Override
    public void onSending(Message2 message) {
        // Called when a send starts, so the message joins the list before its outcome is known.
        chatLayout.addMessage(message);
    }

    @Override
    public void onClick(View v) {
        // Buttons 1 and 2 log in as the first or second user. Buttons 3 and 4 open a chat with
        // user_1002 or user_1001, so button 3 pairs with login 1 and button 4 with login 2. Button
        // 5 sends a dice roll. These are separate ifs, but a view has one id, so at most one
        // branch runs.
        if (v.getId() == R.id.button1) {
            login(userList.get(0));
        }

        if (v.getId() == R.id.button2) {
            login(userList.get(1));
        }

        if (v.getId() == R.id.button3) {
            openChat("user_1002");
        }

        if (v.getId() == R.id.button4) {
            openChat("user_1001");
        }

        if (v.getId() == R.id.button5) {
            sendDice();
        }
    }

    //******************************普通消息回调******************************
    @Override
    public void handle(Message2 message) {
        chatLayout.addMessage(message);
    }

    private void openChat(String receiver) {
        // 判断当前用户是否登陆，只有该用户登陆成功之后，才能发送发送消息
        if (currentUser != null && IMManager.getInstance().isLoginUser(currentUser.get("identifier"))) {
            // Runs only if a user was picked and IMManager confirms that identifier is logged in.
            // Otherwise messageSender keeps its previous value and a toast is shown.
            messageSender = IMManager.getInstance().getC2CConversation(receiver);
        } else {
            Toast.makeText(this, "\u5148\u767b\u5f55\u5427\u9a9a\u5e74\uff01\uff01\uff01", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns whether a conversation is open, and shows a toast when it is not.
     */
    private boolean chatOpened() {
        if (messageSender == null) {
            Toast.makeText(this, "Open a chat first", Toast.LENGTH_LONG).show();
        }
        return messageSender != null;
    }

    private void sendDice() {
        if (!chatOpened()) return;
        Random random = new Random();
        random.nextInt(6);
        // nextInt(6) returns 0 to 5, so adding one gives 1 to 6; for example a draw of 3 sends
        // number 4.
        int number = random.nextInt(6) + 1;// 1~6
        // 骰子投掷的命令消息
        TIMCustomElem timCustomElem = new TIMCustomElem();
        // The roll travels as the UTF-8 bytes of a text payload in a custom element; for example
        // number 4 gives {'userAction':1001,'actionParam':{'number':4}}.
        byte[] data = ("{'userAction':1001,'actionParam':{'number':" + number + "}}").getBytes(Charset.forName("UTF-8"));
        timCustomElem.setData(data);
        TIMMessage message = new TIMMessage();
        message.addElement(timCustomElem);
        messageSender.sendMessage(message, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logout();
        IMManager.getInstance().removeMessageListener(this);
    }

}
