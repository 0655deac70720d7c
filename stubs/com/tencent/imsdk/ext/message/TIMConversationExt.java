// Stand-in for Tencent IM SDK's ext.message.TIMConversationExt (old TIM API): a conversation's history and read state.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
  private final TIMConversation conversation;

  public TIMConversationExt(TIMConversation conversation) {
    this.conversation = conversation;
  }

  /** Up to count messages older than last (or the latest when last is null), newest first. */
  public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
    List<TIMMessage> all = IMCloud.history(conversation);
    if (all == null) {
      IMCloud.fail(cb, IMCloud.ERR_NOT_LOGGED_IN);
    } else {
      IMCloud.ok(cb, newestFirst(all, last == null ? all.size() : all.indexOf(last), count));
    }
  }

  /** The last n messages, newest first (none when not logged in). */
  public List<TIMMessage> getLastMsgs(long n) {
    List<TIMMessage> all = IMCloud.history(conversation);
    return all == null ? new ArrayList<TIMMessage>() : newestFirst(all, all.size(), n);
  }

  private static List<TIMMessage> newestFirst(List<TIMMessage> all, int end, long count) {
    List<TIMMessage> out = new ArrayList<>();
    for (int i = end - 1; i >= 0 && out.size() < count; i--) {
      out.add(all.get(i));
    }
    return out;
  }

  /** Marks messages read up to message (all when null). */
  public void setReadMessage(TIMMessage message, TIMCallBack cb) {
    if (IMCloud.markRead(conversation, message)) {
      IMCloud.ok(cb);
    } else {
      IMCloud.fail(cb, IMCloud.ERR_NOT_LOGGED_IN);
    }
  }

  public long getUnreadMessageNum() {
    return IMCloud.unread(conversation);
  }
}
