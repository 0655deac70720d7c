/*
 * Declares sending a reply or a plain message as Rx calls that report to an ApiObserver and return
 * a Subscription.
 */
package app.media;

import model.Reply;
import model.ReplyMsg;

import com.cynefen.net.model.ApiObserver;

import rx.Subscription;

public interface MessageService {

    Subscription sendReply(ReplyMsg msg, String msgId, int resultType, String localPath, ApiObserver<Reply> subscriber);

    Subscription sendMessage(String messageContent, ApiObserver<Void> subscriber);
}
