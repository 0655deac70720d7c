/*
 * Binds a tip message as a compact row with a fixed system icon and the tip's accumulated text;
 * bindMessage is not called, so send state and direction are not handled.
 */
package com.cynefen.im.chatview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.TipMessage;

public class SystemMessageViewHolder extends BaseMessageViewHolder {

    private ImageView avatarView;
    private TextView messageView;

    public SystemMessageViewHolder(View itemView) {
        super(itemView, true);
        avatarView = itemView.findViewById(R.id.chat_avatar_iv);
        messageView = itemView.findViewById(R.id.chat_msg_tv);
    }

    public void bindSystemMessage(TipMessage message) {
        avatarView.setImageResource(R.drawable.habibi_system_icon);
        messageView.setText(message.getContent());
    }
}
