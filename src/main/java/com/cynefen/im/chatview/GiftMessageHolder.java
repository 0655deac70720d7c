/*
 * Shows a gift row, always in compact mode, with avatar, remark, a title, a gift picture and a
 * caption. bind stores the message through bindMessage, then fills the views from CardMessage
 * fields; the holder tracks no send state and adds only avatar and nickname click handling.
 */
package com.cynefen.im.chatview;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.CardMessage;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;

public class GiftMessageHolder extends BaseMessageViewHolder {

    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private ImageView sexIv;
    private TextView msgTv;
    private ImageView giftIv;
    private TextView giftTv;

    public GiftMessageHolder(View itemView) {
        // The super constructor always gets compact as true, and the nickname block is never
        // hidden here.
        super(itemView, true);
        avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = (TextView) itemView.findViewById(R.id.chat_nickname_tv);
        sexIv = (ImageView) itemView.findViewById(R.id.chat_sex_iv);
        msgTv = (TextView) itemView.findViewById(R.id.chat_msg_tv);
        giftIv = (ImageView) itemView.findViewById(R.id.chat_gift_iv);
        giftTv = (TextView) itemView.findViewById(R.id.chat_gift_tv);
    }

    public void bind(CardMessage message) {
        super.bindMessage(message);
        //礼物消息样式为特殊样式
        //textview 文字颜色
        msgTv.setTextColor(ContextCompat.getColor(msgTv.getContext(), R.color.im_color_b0a0ff));

        ImageLoader.loadWithCacheStrategy(avatarIv.getContext(), message.getExtra(), avatarIv,
                R.drawable.icon_default_head, R.drawable.icon_default_head);
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));
        // The title goes to the message text, the subtitle is loaded as the gift image with
        // icon_default_head passed for both fallback drawables, and the icon URL value is shown as
        // the gift caption.
        msgTv.setText(message.getTitle());
        //礼物图片
        ImageLoader.loadAsBitmap(giftIv.getContext(), message.getSubtitle(), giftIv,R.drawable.icon_default_head,R.drawable.icon_default_head);
        giftTv.setText(message.getIconUrl());
    }

    /**
     * Clicks read the message field when they happen, so they follow rebinding without new
     * listeners.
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
