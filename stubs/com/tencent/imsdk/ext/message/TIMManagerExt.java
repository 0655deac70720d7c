// Stand-in for Tencent IM SDK's ext.message.TIMManagerExt (old TIM API): the logged-in user's conversation list.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class TIMManagerExt {
  private static final TIMManagerExt instance = new TIMManagerExt();

  public static TIMManagerExt getInstance() {
    return instance;
  }

  /** Conversations holding messages, latest first. */
  public List<TIMConversation> getConversationList() {
    return IMCloud.conversations();
  }

  /** Takes the conversation off the list until a new message comes; its messages stay. */
  public boolean deleteConversation(TIMConversationType type, String peer) {
    return IMCloud.deleteConversation(type, peer, false);
  }

  public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
    return IMCloud.deleteConversation(type, peer, true);
  }
}
