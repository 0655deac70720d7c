/*
 * Receives batches of new messages from the IM SDK, turns each into a Message2 through
 * MessageParser and hands it to every registered MessageHandler. IMManager adds and removes
 * handlers and registers this dispatcher with the SDK.
 */
package com.cynefen.im.conversation;

import com.cynefen.im.model.Message2;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.helper.MessageParser;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息分发器
 */
public class MessageDispatcher implements TIMMessageListener {

  private Set<MessageHandler> listeners = new HashSet<>();

  @Override
  public boolean onNewMessages(List<TIMMessage> msgs) {
    // Walks the batch from last to first, so handlers see messages in reverse list order; messages
    // the parser cannot create are skipped.
    for (int i = msgs.size() - 1; i >= 0; i--) {
      TIMMessage msg = msgs.get(i);
      // The first element's type picks the message kind; then every element, the first included,
      // is filled into it.
      Message2 message1 = MessageParser.createMessage(msg, msg.getElement(0).getType());
      if (message1 == null)
        continue;
      for (int j = 0; j < msg.getElementCount(); j++) {
        MessageParser.fillElement(message1, msg.getElement(j));
      }
      dispatch(message1);
    }
    return false;
  }

  private void dispatch(Message2 msg) {
    // Iterating a copy lets a handler add or remove handlers during dispatch; the HashSet gives no
    // fixed handler order.
    for (MessageHandler listener : new HashSet<>(listeners)) {
      listener.handle(msg);
    }
  }

  public void addListener(MessageHandler listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(MessageHandler listener) {
    if (listeners.contains(listener))
      listeners.remove(listener);
  }

  public boolean hasNoListeners() {
    return listeners.isEmpty();
  }
}
