/*
 * Shows a link message as a compact row with a fixed activity icon and the title in italic
 * monospace, the whole title clickable. A tap goes through ARouter to the web page route with the
 * title and URL as string extras.
 */
package com.cynefen.im.chatview;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.im.R;
import com.cynefen.im.model.UrlMessage;
import com.cynefen.im.helper.FaceUtil;

public class LinkMessageViewHolder extends BaseMessageViewHolder {
    private ImageView avatarView;
    private TextView messageView;


    public LinkMessageViewHolder(View itemView) {
        super(itemView, true);
        avatarView = itemView.findViewById(R.id.chat_avatar_iv);
        messageView = itemView.findViewById(R.id.chat_msg_tv);
        // LinkMovementMethod lets the ClickableSpan receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * bindMessage is not called, so the base class's message field and layout direction are not
     * set by this bind.
     */
    public void bindLinkMessage(final UrlMessage message) {
        avatarView.setImageResource(R.drawable.habibi_activity_icon);
        messageView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        SpannableStringBuilder builder = new SpannableStringBuilder(message.getTitle());
        FaceUtil.applyFaceText(messageView, builder, message.getTitle());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(messageView.getContext(), R.color.im_color_b0a0ff));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/audio/WebActivity")
                        .withString("title", message.getTitle())
                        .withString("url", message.getUrl())
                        .navigation();
            }
        };
        // The span covers the title from index 0 to its length, so a tap anywhere on it opens the
        // page; EXCLUSIVE_EXCLUSIVE keeps it from growing over text inserted at either edge.
        builder.setSpan(clickableSpan, 0, message.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(builder);
    }
}
