/*
 * Renders a chat row whose text carries emoji, and tracks its send state. bind stores the message
 * through bindMessage, styles the bubble by compact mode and sender, and loads the avatar and
 * remark. It then builds a spannable from the content with one face span per action and refreshes
 * the send indicators. updateSendState reads the holder's current message, so the resend click can
 * call it again after the listener has run. Click listeners look up the message when clicked, so a
 * listener set once keeps serving whatever message the row holds later.
 */
package com.cynefen.im.chatview;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.ChatAction;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.FaceUtil;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;

public class EmojiMessageHolder extends BaseMessageViewHolder {

    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private ImageView sexIv;
    private TextView msgTv;
    private ProgressBar sendingPb;
    private ImageView sendFailIv;

    public EmojiMessageHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * In the full layout the nickname and sex block is hidden, and bind never makes it visible
     * again; compact rows leave it as inflated.
     */
    public EmojiMessageHolder(View itemView, boolean compact) {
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

    public void bind(TipMessage message) {
        super.bindMessage(message);
        // Full rows pick a bubble by sender: own messages get the right bubble, right-to-left
        // direction and im_color_ffffff, others the left bubble, left-to-right and
        // im_color_333333. Compact rows only swap the background and keep the direction and color
        // the view already has.
        if (!compact) {
            if (message.isSelf()) {
                //自己发的消息
                msgTv.setBackgroundResource(R.drawable.im_text_right_bubble);
                msgTv.setTextDirection(View.TEXT_DIRECTION_RTL);
                msgTv.setTextColor(ContextCompat.getColor(msgTv.getContext(), R.color.im_color_ffffff));
            } else {
                msgTv.setTextDirection(View.TEXT_DIRECTION_LTR);
                msgTv.setBackgroundResource(R.drawable.im_text_left_bubble);
                msgTv.setTextColor(ContextCompat.getColor(msgTv.getContext(), R.color.im_color_333333));
            }
        } else {
            msgTv.setBackgroundResource(R.drawable.convention_bg);
        }
        ImageLoader.loadWithCacheStrategy(avatarIv.getContext(), message.getExtra(), avatarIv,
                R.drawable.icon_default_head, R.drawable.icon_default_head);
        // The remark goes through MessageParser.ellipsize with 18 as its limit before it reaches
        // the nickname view.
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));

        //TextView 显示表情
        SpannableStringBuilder spannable = new SpannableStringBuilder(message.getContent());
        // Each action is applied in list order to the one builder, and the text is set once after
        // the loop; with no actions the plain content is shown.
        for (ChatAction chatAction : message.getActions()) {
            FaceUtil.applyFaceSpan(msgTv, spannable, chatAction);
        }
        msgTv.setText(spannable);

        // Bind always refreshes the send state, in compact mode as well.
        updateSendState();
    }

    @Override
    public void updateSendState() {
        // Compact rows show the fail icon for state 3, and the progress for state 1.
        if (compact) {
            // A state outside 1 to 3 matches neither branch, so both indicators keep their
            // previous visibility; state 2 hides both the fail icon and the progress bar.
            if (message.getSendState() == 3) {
                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.VISIBLE);
            } else if (message.getSendState() == 1 || message.getSendState() == 2) {
                sendFailIv.setVisibility(View.GONE);
                sendingPb.setVisibility(message.getSendState() == 1 ? View.VISIBLE : View.GONE);
            }
        } else {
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
    }

    public void setOnSendFailClickListener(final ResendListener listener) {
        sendFailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click does nothing; otherwise updateSendState runs after
                // onResend returns, so the icons show whatever state the message has by then.
                if (listener != null) {
                    listener.onResend(message);
                    updateSendState();
                }
            }
        });
    }

    /**
     * Avatar and nickname block both pass the current message to the same consumer.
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
}
