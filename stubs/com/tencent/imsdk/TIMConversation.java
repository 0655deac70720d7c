// Stand-in for Tencent IM SDK's TIMConversation (old TIM API): a chat of its owner with a peer. The owner is the
// user logged in last when it was got (if none, when first used); its messages live in IMCloud.
package com.tencent.imsdk;

public class TIMConversation {
  String owner;
  private final TIMConversationType type;
  private final String peer;

  TIMConversation(String owner, TIMConversationType type, String peer) {
    this.owner = owner;
    this.type = type;
    this.peer = peer;
  }

  String owner() {
    if (owner.isEmpty()) {
      owner = IMCloud.current();
    }
    return owner;
  }

  public String getPeer() {
    return peer;
  }

  public TIMConversationType getType() {
    return type;
  }

  public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
    IMCloud.send(this, msg, cb);
  }
}
