/*
 * Shows a text message with avatar, optional nickname, a bubble and send-state icons. Non-compact
 * rows hide the nickname and give the user's own messages the right bubble; compact rows always
 * use the left bubble. Clickable spans for the message's segments are added only when the row's
 * context is IMFeedbackActivity, which SpanUtil gets as the click target.
 */
package com.cynefen.im.chatview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.SpanInfo;
import com.cynefen.im.model.TextMessage;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.helper.SpanUtil;
import com.cynefen.im.ui.IMFeedbackActivity;
import com.cynefen.utils.image.ImageLoader;

import java.util.List;

public class TextMessageViewHolder extends BaseMessageViewHolder {

    private ImageView avatarView;
    private View nicknameLayout;
    private TextView nicknameView;
    private ImageView sexView;
    private TextView messageView;
    private ProgressBar sendingView;
    private ImageView sendFailView;

    public TextMessageViewHolder(View itemView) {
        this(itemView, false);
    }

    public TextMessageViewHolder(View itemView, boolean compact) {
        super(itemView, compact);
        avatarView = itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameView = itemView.findViewById(R.id.chat_nickname_tv);
        sexView = itemView.findViewById(R.id.chat_sex_iv);
        messageView = itemView.findViewById(R.id.chat_msg_tv);
        sendingView = itemView.findViewById(R.id.chat_sending_iv);
        sendFailView = itemView.findViewById(R.id.chat_sendfail_iv);

        // Only compact rows keep the nickname layout visible.
        if (!compact) {
            nicknameLayout.setVisibility(View.GONE);
        }

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindTextMessage(TextMessage message) {
        super.bindMessage(message);

        // Own messages in non-compact rows get the right bubble with im_color_ffffff text; every
        // other case, compact rows included, gets the left bubble with im_color_333333 text.
        if (!compact && message.isSelf()) {
            messageView.setBackgroundResource(R.drawable.im_text_right_bubble);
            messageView.setTextColor(ContextCompat.getColor(messageView.getContext(), R.color.im_color_ffffff));
        } else {
            messageView.setBackgroundResource(R.drawable.im_text_left_bubble);
            messageView.setTextColor(ContextCompat.getColor(messageView.getContext(), R.color.im_color_333333));
        }

        ImageLoader.loadWithCacheStrategy(avatarView.getContext(),
                message.getExtra(), avatarView, R.drawable.icon_default_head,
                R.drawable.icon_default_head);
        nicknameView.setText(MessageParser.ellipsize(message.getRemark(), 18));

        // SpanInfo offsets index into plainText, so plainText is the text shown, not originalText.
        SpannableString spannableString = new SpannableString(message.getPlainText());
        Context context = messageView.getContext();
        // Outside IMFeedbackActivity the text is shown without spans. Each span is blue and
        // EXCLUSIVE_INCLUSIVE, so text inserted at its end would join it.
        if (context instanceof IMFeedbackActivity) {
            IMFeedbackActivity iActivity = (IMFeedbackActivity) context;
            List<SpanInfo> spanList = message.getSpans();
            for (SpanInfo span : spanList) {
                SpanUtil.setClickSpan(spannableString, Color.BLUE, span,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE, iActivity);
            }
        }
        messageView.setText(spannableString);

        // Runs after bindMessage has stored the message that updateSendState reads.
        updateSendState();
    }

    @Override
    public void updateSendState() {
        // Example: a message with no SDK message attached reports 2, hiding both icons; state 3
        // shows the fail icon alone.
        switch (message.getSendState()) {
            case 1:
                sendFailView.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                sendingView.setVisibility(View.GONE);
                sendFailView.setVisibility(View.GONE);
                break;
            case 3:
                sendingView.setVisibility(View.GONE);
                sendFailView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
