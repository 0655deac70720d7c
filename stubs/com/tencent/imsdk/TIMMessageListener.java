// Stand-in for Tencent IM SDK's TIMMessageListener (old TIM API): receives messages sent to the logged-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
  boolean onNewMessages(List<TIMMessage> msgs);
}
