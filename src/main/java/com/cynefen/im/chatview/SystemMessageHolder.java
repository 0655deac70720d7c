/*
 * Shows a system tip as plain text in a row built with compact set to true.
 */
package com.cynefen.im.chatview;

import android.view.View;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.TipMessage;

public class SystemMessageHolder extends BaseMessageViewHolder {

    private TextView contentTv;

    public SystemMessageHolder(View itemView) {
        super(itemView, true);
        contentTv = itemView.findViewById(R.id.chat_msg_tv);
    }

    /**
     * Only the content text is set; bindMessage isn't called here.
     */
    public void bind(TipMessage message) {
        contentTv.setText(message.getContent());
    }
}
