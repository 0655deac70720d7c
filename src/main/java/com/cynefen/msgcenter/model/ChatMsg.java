package com.cynefen.msgcenter.model;

import com.cynefen.im.model.Message2;

/**
 * A chat with one peer, shown by its latest message.
 */
public class ChatMsg extends BaseMsg {
    private final String peer;
    private final String nickname;
    private final String avatar;
    private final String content;

    public ChatMsg(String peer, String nickname, String avatar, String content, Message2 latest) {
        this.peer = peer;
        this.nickname = nickname;
        this.avatar = avatar;
        this.content = content;
        setMessage(latest);
    }

    /**
     * The peer's IM id, which names the conversation.
     */
    public String getIMPeer() {
        return peer;
    }

    /**
     * The user behind the IM id: the server resolves the IM id to its user.
     */
    public String getIMUserId() {
        return peer;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }
}
