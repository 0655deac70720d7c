/*
 * Base chat message model: plain sender, peer, time and display fields plus the SDK message it
 * wraps, from which send state, the read flag and deletion come. Subclasses read SDK elements
 * through the protected message field. Identity for equals and hashCode rests on msgId alone.
 */
package com.cynefen.im.model;

import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageExt;

public class Message2 {

    private String msgId;
    private String peerId;
    private int sequence;
    private String sender;
    private String senderName;
    private String senderAvatar;
    private long timestamp;
    private String remark;
    private String extra;
    private boolean self;
    private int flags;

    /**
     * Null for messages built without an SDK message; getSendState then reports 2.
     */
    protected TIMMessage message;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    // 发送状态：1 发送中，2 成功，3 失败
    public int getSendState() {
        // Example: status Sending maps to 1, SendSucc to 2, and SendFail or any other status to 3;
        // with no SDK message the result is 2.
        if (message != null) {
            switch (message.status()) {
                case Sending:
                    return 1;
                case SendSucc:
                    return 2;
                case SendFail:
                    return 3;
                default:
                    return 3;
            }
        }
        return 2;
    }

    public boolean isRead() {
        // Each call wraps the current SDK message in a new TIMMessageExt and returns its read
        // flag.
        TIMMessageExt ext = new TIMMessageExt(message);
        return ext.isRead();
    }

    public boolean deleteMessage() {
        // Returns the result of removing the wrapped SDK message through TIMMessageExt; this
        // object's own fields are left as they are.
        TIMMessageExt ext = new TIMMessageExt(message);
        return ext.remove();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Message2 that = (Message2) obj;
        // Two different instances are equal only when both msgIds are non-empty and match; an
        // instance without an id equals only itself. Example: ids "a" and "a" are equal, while two
        // empty ids are not.
        if (!StringUtils.isEmpty(msgId) && !StringUtils.isEmpty(that.msgId)) {
            if (!msgId.equals(that.msgId)) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Based on msgId only, matching equals; a missing id hashes to 0.
        return msgId == null ? 0 : msgId.hashCode();
    }
}
