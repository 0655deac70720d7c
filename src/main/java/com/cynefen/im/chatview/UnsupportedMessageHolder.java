/*
 * Shows a row with avatar, remark and the fixed im_unsupport_msg string in place of message
 * content. It overrides bindMessage directly, so any Message2 can be bound: super runs first, then
 * the bubble is styled by mode and sender and the views are filled. It tracks no send state.
 */
package com.cynefen.im.chatview;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.Message2;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;

public class UnsupportedMessageHolder extends BaseMessageViewHolder {

    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private TextView msgTv;

    public UnsupportedMessageHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * Full rows hide the nickname block, and bindMessage never shows it again.
     */
    public UnsupportedMessageHolder(View itemView, boolean compact) {
        super(itemView, compact);

        avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = (TextView) itemView.findViewById(R.id.chat_nickname_tv);
        msgTv = (TextView) itemView.findViewById(R.id.chat_msg_tv);
        if (!compact) {
            nicknameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindMessage(Message2 message) {
        super.bindMessage(message);

        // Full rows choose the right or left bubble, text direction and color by isSelf; compact
        // rows only set the convention_bg background.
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
        // The remark is shortened through MessageParser.ellipsize with 18 as the limit.
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));
        //显示未知消息
        msgTv.setText(R.string.im_unsupport_msg);
    }

    /**
     * Click handlers read the message field when clicked, so rebinding needs no new listener.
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
