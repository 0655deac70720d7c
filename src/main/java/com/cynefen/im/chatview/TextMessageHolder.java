/*
 * Shows a text-style chat row. bind stores the message, styles the bubble by mode and sender,
 * loads avatar and remark, and refreshes the send icons only in full mode. A content click on the
 * whole row casts the current message to PayloadMessage and forwards its payload only when that
 * payload is a UserName.
 */
package com.cynefen.im.chatview;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.PayloadMessage;
import com.cynefen.im.model.UserName;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.callback.ObjectCallback;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;

public class TextMessageHolder extends BaseMessageViewHolder {

    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private ImageView sexIv;
    private TextView msgTv;
    private ProgressBar sendingPb;
    private ImageView sendFailIv;

    public TextMessageHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * Full rows hide the nickname block for good, as bind never shows it.
     */
    public TextMessageHolder(View itemView, boolean compact) {
        super(itemView, compact);
        avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = (TextView) itemView.findViewById(R.id.chat_nickname_tv);
        sexIv = (ImageView) itemView.findViewById(R.id.chat_sex_iv);
        msgTv = (TextView) itemView.findViewById(R.id.chat_msg_tv);
        sendingPb = (ProgressBar) itemView.findViewById(R.id.chat_sending_iv);
        sendFailIv = (ImageView) itemView.findViewById(R.id.chat_sendfail_iv);
        if (!compact) {
            nicknameLayout.setVisibility(View.GONE);
        }
    }

    public void bind(PayloadMessage message) {
        super.bindMessage(message);
        // Own messages get the right bubble, right-to-left direction and im_color_ffffff, others
        // the left bubble and im_color_333333. Compact rows only change the background and skip
        // updateSendState, so their icons stay as inflated or as last set.
        if (!compact) {
            if (message.isSelf()) {
                //是否为自己发的消息
                msgTv.setBackgroundResource(R.drawable.im_text_right_bubble);
                msgTv.setTextDirection(View.TEXT_DIRECTION_RTL);
                msgTv.setTextColor(ContextCompat.getColor(msgTv.getContext(), R.color.im_color_ffffff));
            } else {
                msgTv.setTextDirection(View.TEXT_DIRECTION_LTR);
                msgTv.setBackgroundResource(R.drawable.im_text_left_bubble);
                msgTv.setTextColor(ContextCompat.getColor(msgTv.getContext(), R.color.im_color_333333));
            }
            updateSendState();
        } else {
            msgTv.setBackgroundResource(R.drawable.convention_bg);
        }

        ImageLoader.loadWithCacheStrategy(avatarIv.getContext(), message.getExtra(), avatarIv,
                R.drawable.icon_default_head, R.drawable.icon_default_head);
        // The remark is passed through MessageParser.ellipsize with 18 as its limit.
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));
    }

    @Override
    public void updateSendState() {
        // 1 发送中, 2 发送成功, 3 发送失败
        switch (message.getSendState()) {
            case 1:
                sendFailIv.setVisibility(View.GONE);
                sendingPb.setVisibility(View.VISIBLE);
                break;
            case 2:
                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.GONE);
                break;
            case 3:
                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Both avatar and nickname clicks give the consumer the message current at click time.
     */
    public void setOnItemClickListener(final MessageConsumer listener) {
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(message);
                }
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(message);
                }
            }
        });
    }

    public void setOnContentClickListener(final ObjectCallback listener) {
        // The whole row is the click target. The cast runs on every click, so the bound message
        // has to be a PayloadMessage or the click throws ClassCastException; the listener fires
        // only for a UserName payload and only when it is non-null.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayloadMessage payloadMsg = (PayloadMessage) message;
                Object payload = payloadMsg.getPayload();
                if (payload instanceof UserName && listener != null) {
                    listener.onResult(payload);
                }
            }
        });
    }
}
