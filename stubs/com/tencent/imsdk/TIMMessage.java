// Stand-in for Tencent IM SDK's TIMMessage (old TIM API): a message and its elements; sending sets its sender,
// time, id, conversation and status. Each party keeps its own copy (own read state), sharing the elements.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
  List<TIMElem> elems = new ArrayList<>();
  String sender;
  String msgId = "";
  long time = System.currentTimeMillis() / 1000;
  long order;
  boolean read;
  TIMMessageStatus status = TIMMessageStatus.Sending;
  TIMConversation conversation;

  public int addElement(TIMElem elem) {
    if (elem == null) {
      return 1;
    }
    elems.add(elem);
    return 0;
  }

  public int getElementCount() {
    return elems.size();
  }

  public TIMElem getElement(int i) {
    return elems.get(i);
  }

  public TIMMessageStatus status() {
    return status;
  }

  /** True for a message not yet sent, and for one whose sender owns the conversation it is kept in. */
  public boolean isSelf() {
    return sender == null || conversation == null || sender.equals(conversation.owner);
  }

  public String getSender() {
    return sender != null ? sender : TIMManager.getInstance().getLoginUser();
  }

  public String getMsgId() {
    return msgId;
  }

  /** Seconds since the epoch. */
  public long timestamp() {
    return time;
  }

  public TIMConversation getConversation() {
    return conversation;
  }

  public TIMUserProfile getSenderProfile() {
    return IMCloud.profile(getSender());
  }
}
