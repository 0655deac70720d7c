package com.cynefen.msgcenter.session;

import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.MessageListCallback;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.conversation.ChatConversation;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.ChatMsg;
import com.cynefen.msgcenter.model.CommentMsg;
import com.cynefen.msgcenter.model.DiamondMsg;
import com.cynefen.msgcenter.model.FocusMsg;
import com.cynefen.msgcenter.model.NoticeMsg;
import com.cynefen.msgcenter.model.PraiseMsg;
import com.cynefen.msgcenter.model.WarningMsg;
import com.cynefen.msgcenter.session.api.MsgListener;
import com.cynefen.msgcenter.session.event.TagEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center over IM. The platform writes to the user from session accounts, one per kind
 * (comments, likes, new followers, notices), each message a JSON body (see BaseMsg); every other
 * one-to-one conversation is a chat. New messages reach the MsgListeners as entries and post a
 * TagEvent with their conversation's name.
 */
public class MsgCenterManager implements MessageHandler {
    public static final String SESSION_COMMENT = "fala_comment";
    public static final String SESSION_PRAISE = "fala_praise";
    public static final String SESSION_FOCUS = "fala_focuse";
    public static final String SESSION_NOTICE = "fala_notice";
    public static final List<String> SESSIONS = Arrays.asList(SESSION_COMMENT, SESSION_PRAISE, SESSION_FOCUS, SESSION_NOTICE);

    /**
     * IM's code for a call made while no user is logged in.
     */
    private static final int ERR_NOT_LOGGED_IN = 6014;

    public interface MsgCallback<T> {
        void onSuccess(List<T> messages);

        void onError(int code, String desc);
    }

    private static class Holder {
        private static final MsgCenterManager instance = new MsgCenterManager();
    }

    private final List<MsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    private MsgCenterManager() {
        IMManager.getInstance().addMessageListener(this);
    }

    public static MsgCenterManager getInstance() {
        return Holder.instance;
    }

    public void addMsgListener(MsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMsgListener(MsgListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void handle(Message2 message) {
        // Only one-to-one conversations (type 1); the sender field holds the conversation's peer.
        if (message.getSequence() != 1) {
            return;
        }
        String peer = message.getSender();
        BaseMsg msg = SESSIONS.contains(peer) ? parse(peer, message)
                : new ChatMsg(peer, message.getRemark(), message.getExtra(), summary(message), message);
        if (msg != null) {
            for (MsgListener listener : listeners) {
                listener.onMessage(msg);
            }
        }
        EventBus.getDefault().post(new TagEvent(peer));
    }

    /**
     * A page of a session's entries, newest first: count entries older than last (the newest when
     * last is null). Messages that are not entries of the session are left out.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseMsg> void loadMessages(int count, final String session, Message2 last, final MsgCallback<T> callback) {
        IMManager.getInstance().getC2CConversation(session, false).loadHistory(count, last, new MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<Message2> messages) {
                List<T> result = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    BaseMsg msg = parse(session, messages.get(i));
                    if (msg != null) {
                        result.add((T) msg);
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /**
     * The chats, latest first, each with its peer's IM name (or id) and face.
     */
    public void loadChatMessages(final MsgCallback<ChatMsg> callback) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        final List<ChatConversation> chats = new ArrayList<>();
        for (ChatConversation conversation : IMManager.getInstance().getConversations()) {
            if (conversation.getChatType() == 1 && !SESSIONS.contains(conversation.getPeer())) {
                chats.add(conversation);
            }
        }
        final ChatMsg[] slots = new ChatMsg[chats.size()];
        final int[] pending = {chats.size()};
        if (chats.isEmpty()) {
            callback.onSuccess(new ArrayList<ChatMsg>());
        }
        for (int i = 0; i < chats.size(); i++) {
            final int index = i;
            final String peer = chats.get(i).getPeer();
            List<Message2> last = chats.get(i).getLastMessages(1);
            final Message2 latest = last.isEmpty() ? null : last.get(0);
            // Answers at once for a known profile, later otherwise; the list goes out with the last.
            IMManager.getInstance().getUserProfile(peer, profile -> {
                String name = profile != null && !profile.getNickName().isEmpty() ? profile.getNickName() : peer;
                if (latest != null) {
                    slots[index] = new ChatMsg(peer, name, profile != null ? profile.getFaceUrl() : null, summary(latest), latest);
                }
                if (--pending[0] == 0) {
                    List<ChatMsg> result = new ArrayList<>();
                    for (ChatMsg msg : slots) {
                        if (msg != null) {
                            result.add(msg);
                        }
                    }
                    callback.onSuccess(result);
                }
            });
        }
    }

    /**
     * True while the conversation tag (a session name or a chat peer) holds messages not yet read:
     * the callers show its unread mark then.
     */
    public boolean hasUnreadMessages(String tag) {
        return IMManager.getInstance().getC2CConversation(tag, false).getUnreadCount() > 0;
    }

    public boolean hasUnreadChats() {
        for (ChatConversation conversation : IMManager.getInstance().getConversations()) {
            if (conversation.getChatType() == 1 && !SESSIONS.contains(conversation.getPeer()) && conversation.getUnreadCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks all of the conversation tag read, then posts its TagEvent.
     */
    public void markRead(final String tag) {
        IMManager.getInstance().getC2CConversation(tag, false).markRead(null, new ReadCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new TagEvent(tag));
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * The session entry a message carries, or null when its body is not one.
     */
    private BaseMsg parse(String session, Message2 message) {
        String body = body(message.getMessage());
        if (body == null) {
            return null;
        }
        try {
            JsonObject json = gson.fromJson(body, JsonObject.class);
            Class<? extends BaseMsg> kind;
            if (SESSION_COMMENT.equals(session)) {
                kind = CommentMsg.class;
            } else if (SESSION_PRAISE.equals(session)) {
                kind = PraiseMsg.class;
            } else if (SESSION_FOCUS.equals(session)) {
                kind = FocusMsg.class;
            } else {
                // Notices by type: 1 notice, 7 warning, 100 new version.
                int type = json.has("type") ? json.get("type").getAsInt() : 0;
                kind = type == 1 ? NoticeMsg.class : type == 7 ? WarningMsg.class : type == 100 ? DiamondMsg.class : null;
            }
            if (kind == null) {
                return null;
            }
            BaseMsg msg = gson.fromJson(json, kind);
            msg.setMessage(message);
            return msg;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The JSON body: the first custom or text element.
     */
    private static String body(TIMMessage message) {
        if (message == null) {
            return null;
        }
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMCustomElem) {
                return new String(((TIMCustomElem) elem).getData(), Charset.forName("UTF-8"));
            } else if (elem instanceof TIMTextElem) {
                return ((TIMTextElem) elem).getText();
            }
        }
        return null;
    }

    /**
     * A chat message as one line: its text, or the kind of media it carries.
     */
    private static String summary(Message2 message) {
        if (message instanceof TipMessage) {
            return ((TipMessage) message).getContent().toString();
        } else if (message instanceof ImageMessage) {
            return "[Image]";
        } else if (message instanceof AudioMessage) {
            return "[Voice]";
        } else if (message instanceof VideoMessage) {
            return "[Video]";
        }
        return "";
    }
}
