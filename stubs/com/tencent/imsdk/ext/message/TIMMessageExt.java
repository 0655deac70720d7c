// Stand-in for Tencent IM SDK's ext.message.TIMMessageExt (old TIM API): a message's read state and removal.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
  private final TIMMessage message;

  public TIMMessageExt(TIMMessage message) {
    this.message = message;
  }

  public boolean isRead() {
    return IMCloud.isRead(message);
  }

  /** Removes the message from its conversation's history. */
  public boolean remove() {
    return IMCloud.remove(message);
  }
}
