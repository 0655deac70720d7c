/*
 * Wraps one IM SDK conversation and gives the chat screens typed operations on it. Each typed send
 * method builds one SDK element (text, image, sound, video or file) and passes it to sendElement,
 * which wraps it in a new TIMMessage, sends it, and reports onSending after starting the send and
 * later success or failure through SendCallback. sendMessage and resendMessage send a ready-made
 * message the same way, resend without the onSending step. History reads turn SDK messages into
 * Message2 through MessageParser after reversing the SDK's order. The peer name and the last
 * received message are cached in fields once fetched, and equality depends only on peer and chat
 * type.
 */
package com.cynefen.im.conversation;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.cynefen.im.model.Message2;
import com.cynefen.im.callback.GroupDetailCallback;
import com.cynefen.im.callback.MessageListCallback;
import com.cynefen.im.callback.MessageCallback;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.SendCallback;
import com.cynefen.im.callback.UserProfileCallback;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatConversation {
    private TIMConversation conversation; //当前会话
    private int chatType; //1-单聊, 2-群聊, 3-系统, -1-其他
    /**
     * Cached display name, filled asynchronously by getPeerName and never cleared.
     */
    private String nickname;
    /**
     * Cached result of fetchLastMessage; once set, later calls answer from it without reloading,
     * so newer incoming messages are not picked up.
     */
    private Message2 lastMessage;
    /**
     * Copied from the conversation at construction; equals and hashCode call methods on it, so it
     * must not be null.
     */
    private String peer;

    public ChatConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.peer = conversation.getPeer();
        // The constructor reads getPeer and getType at once, so a null conversation fails here.
        switch (conversation.getType()) {
            case Group:
                chatType = 2;
                break;
            case C2C:
                chatType = 1;
                break;
            case System:
                chatType = 3;
                break;
            default:
                chatType = -1;
                break;
        }
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getPeer() {
        return peer;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * 发送文本
     *
     * @param text     要发送的文本
     */
    public void sendText(@NonNull String text, @NonNull SendCallback callback) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        sendElement(elem, callback);
    }

    /**
     * 发送图片
     *
     * @param url 图片地址
     */
    public void sendImageUrl(@NonNull String url, @NonNull SendCallback callback) {
        // The URL is handled exactly like a local image path, not marked as cropped.
        sendImage(url, false, callback);
    }

    /**
     * 发送图片
     *
     * @param path    图片路径
     */
    public void sendImage(@NonNull String path, boolean cropped, @NonNull SendCallback callback) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        // cropped selects image level 1 and uncropped level 0; the value goes unchanged to the SDK
        // element.
        elem.setLevel(cropped ? 1 : 0);
        sendElement(elem, callback);
    }

    /**
     * 发送语音
     */
    public void sendVoice(long duration, String path, @NonNull SendCallback callback) {
        TIMSoundElem elem = new TIMSoundElem();
        elem.setDuration(duration);
        elem.setPath(path);
        sendElement(elem, callback);
    }

    /**
     * 发送视频
     */
    public void sendVideo(long duration, String path, @NonNull SendCallback callback) {
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(path);
        // A mini thumbnail is made from the video file; when none can be made, bitmap is null and
        // the snapshot is sent with no path, type or size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        TIMSnapshot snapshot = new TIMSnapshot();
        if (bitmap != null) {
            // The bitmap is saved under a name formatted from the current time down to the second,
            // and the returned path becomes the snapshot path.
            elem.setSnapshotPath(FileUtils.saveBitmap(bitmap, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
            snapshot.setType("PNG");
            snapshot.setHeight(bitmap.getHeight());
            snapshot.setWidth(bitmap.getWidth());
        }
        TIMVideo video = new TIMVideo();
        // The video is always labeled MP4, whatever the file holds.
        video.setType("MP4");
        video.setDuaration(duration);
        elem.setSnapshot(snapshot);
        elem.setVideo(video);
        sendElement(elem, callback);
    }

    /**
     * 发送文件
     */
    public void sendFile(String path, @NonNull SendCallback callback) {
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        // The file name is the text after the last slash, so /sdcard/a.pdf gives a.pdf; with no
        // slash lastIndexOf gives -1 and the whole path is used.
        elem.setFileName(path.substring(path.lastIndexOf("/") + 1));
        sendElement(elem, callback);
    }

    private void sendElement(@NonNull TIMElem elem, @NonNull final SendCallback callback) {
        final TIMMessage message = new TIMMessage();
        // A non-zero result from addElement means the element was not added, and the method
        // returns without any callback, so the caller gets neither onSending nor a failure.
        if (message.addElement(elem) != 0) {
            return;
        }
        // On failure the local message is parsed so the caller still gets a Message2 to mark as
        // failed; on success the SDK's Object is cast back to TIMMessage and parsed.
        conversation.sendMessage(message, new TIMValueCallBack() {
            @Override
            public void onError(int i, String s) {
                callback.onSendFailed(i, s, MessageParser.parseMessage(message));
            }

            @Override
            public void onSuccess(Object o) {
                onSent((TIMMessage) o);
            }

            public void onSent(TIMMessage message) {
                callback.onSendSuccess(MessageParser.parseMessage(message));
            }
        });
        // onSending is issued only after sendMessage has been called, with a Message2 parsed from
        // the same TIMMessage.
        callback.onSending(MessageParser.parseMessage(message));
    }

    /**
     * 发送消息
     */
    public void sendMessage(@NonNull final TIMMessage message, @NonNull final SendCallback callback) {
        // Same reporting as sendElement, but for a message the caller has already built.
        if (message.getElementCount() >= 0) {
            conversation.sendMessage(message, new TIMValueCallBack() {
                @Override
                public void onError(int i, String s) {
                    callback.onSendFailed(i, s, MessageParser.parseMessage(message));
                }

                @Override
                public void onSuccess(Object o) {
                    onSent((TIMMessage) o);
                }

                public void onSent(TIMMessage message) {
                    callback.onSendSuccess(MessageParser.parseMessage(message));
                }
            });
            callback.onSending(MessageParser.parseMessage(message));
        }
    }

    /**
     * 重发消息
     */
    public void resendMessage(@NonNull final TIMMessage message, @NonNull final SendCallback callback) {
        // Unlike sendMessage, no onSending is reported, so any sending state must be set by the
        // caller; only the final success or failure arrives.
        if (message.getElementCount() >= 0) {
            conversation.sendMessage(message, new TIMValueCallBack() {
                @Override
                public void onError(int i, String s) {
                    callback.onSendFailed(i, s, MessageParser.parseMessage(message));
                }

                @Override
                public void onSuccess(Object o) {
                    onSent((TIMMessage) o);
                }

                public void onSent(TIMMessage message) {
                    callback.onSendSuccess(MessageParser.parseMessage(message));
                }
            });
        }
    }

    /**
     * 加载消息
     */
    public void loadHistory(int count, Message2 last, @NonNull final MessageListCallback callback) {
        // A null last passes a null anchor to the SDK's getMessage; fetchLastMessage uses this for
        // its first page.
        TIMMessage message = last == null ? null : last.getMessage();
        // A new TIMConversationExt wrapper is made on each call around the same conversation and
        // is not kept.
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        conversationExt.getMessage(count, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                handleMessages(messages);
            }

            public void handleMessages(List<TIMMessage> messages) {
                // The SDK list is reversed in place before conversion, so the delivered list runs
                // opposite to the order getMessage returned.
                Collections.reverse(messages);
                List<Message2> list = new ArrayList<>();
                for (TIMMessage message : messages) {
                    // The first element's type picks the Message2 kind; messages MessageParser
                    // cannot map come back null and are dropped, and the rest get every element,
                    // the first included, merged in by fillElement.
                    Message2 message2 = MessageParser.createMessage(message, message.getElement(0).getType());
                    if (message2 != null) {
                        for (int i = 0; i < message.getElementCount(); i++) {
                            MessageParser.fillElement(message2, message.getElement(i));
                        }
                        list.add(message2);
                    }
                }
                callback.onMessagesLoaded(list);
            }
        });
    }

    /**
     * 获取最近消息
     */
    public List<Message2> getLastMessages(long n) {
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        // Synchronous counterpart of loadHistory: it takes the SDK's last n messages and applies
        // the same reverse-and-convert steps.
        List<TIMMessage> messages = conversationExt.getLastMsgs(n);
        Collections.reverse(messages);
        List<Message2> list = new ArrayList<>();
        for (TIMMessage message : messages) {
            Message2 message2 = MessageParser.createMessage(message, message.getElement(0).getType());
            if (message2 != null) {
                for (int i = 0; i < message.getElementCount(); i++) {
                    MessageParser.fillElement(message2, message.getElement(i));
                }
                list.add(message2);
            }
        }
        return list;
    }

    /**
     * 获取最后一条非自己发送的消息
     */
    public void fetchLastMessage(@NonNull final MessageCallback callback) {
        // A cached lastMessage is returned at once, without checking for newer messages.
        if (lastMessage != null) {
            callback.onMessage(lastMessage);
        } else {
            // Loads 50 messages and reverses loadHistory's list back to the SDK's order, then
            // stops at the first one not sent by self; if none of the 50 qualifies, or loading
            // fails, the callback gets null and nothing is cached, so the next call loads again.
            loadHistory(50, null, new MessageListCallback() {
                @Override
                public void onMessagesLoaded(List<Message2> messages) {
                    Collections.reverse(messages);
                    boolean isLast = false;
                    for (Message2 message : messages) {
                        if (!message.isSelf()) {
                            lastMessage = message;
                            callback.onMessage(lastMessage);
                            isLast = true;
                            break;
                        }
                    }
                    if (!isLast) {
                        callback.onMessage(null);
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    callback.onMessage(null);
                }
            });
        }
    }

    /**
     * 将消息报告设置已读
     */
    public void markRead(Message2 message, final ReadCallback callback) {
        // A null message passes a null anchor to setReadMessage; callback may be null and is then
        // skipped for both outcomes.
        TIMMessage message1 = message == null ? null : message.getMessage();
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        conversationExt.setReadMessage(message1, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 获取聊天对象名称
     */
    public String getPeerName() {
        // The cached name is returned when present; otherwise an async profile or group lookup is
        // started and this call returns null, so the name is only returned by a later call after
        // the lookup has finished. Each call made before that starts another lookup.
        if (nickname != null) {
            return nickname;
        }
        // Only single chats (1) and groups (2) are looked up; for system and other conversations
        // the name stays null.
        if (chatType == 1) {
            IMManager.getInstance().getUserProfile(peer, new UserProfileCallback() {
                @Override
                public void onProfile(TIMUserProfile profile) {
                    nickname = profile.getNickName();
                    if (StringUtils.isEmpty(nickname)) {
                        ChatConversation.this.nickname = peer;
                    }
                }
            });
        } else if (chatType == 2) {
            IMManager.getInstance().getGroupDetailInfo(peer, new GroupDetailCallback() {
                @Override
                public void onGroupDetail(TIMGroupDetailInfo info) {
                    // An empty group name falls back to the peer id in the same way.
                    nickname = info.getGroupName();
                    if (StringUtils.isEmpty(nickname)) {
                        nickname = peer;
                    }
                }
            });
        }
        return null;
    }

    /**
     * 获取未读消息数
     */
    public long getUnreadCount() {
        if (conversation == null) {
            return 0;
        }
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        return conversationExt.getUnreadMessageNum();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatConversation that = (ChatConversation) o;

        // Two wrappers are equal when peer and chat type match, even around different
        // TIMConversation objects, so contains or indexOf in a list match on these two values.
        if (!peer.equals(that.peer)) return false;
        return chatType == that.chatType;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, so hashCode stays
        // consistent with equals; a peer hash h and type 2 give 31*h+2.
        int result = peer.hashCode();
        result = 31 * result + chatType;
        return result;
    }
}
