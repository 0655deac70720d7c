/*
 * Makes a stretch of text tappable: a tap passes the stored SpanInfo to the ConversationCallback,
 * and the text is drawn in the given color with no underline.
 */
package com.cynefen.im.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cynefen.im.model.SpanInfo;
import com.cynefen.im.callback.ConversationCallback;

class ColorClickableSpan extends ClickableSpan {

    private final ConversationCallback linkListener;
    private final SpanInfo linkTarget;
    private int color;

    public ColorClickableSpan(int color, SpanInfo linkTarget, ConversationCallback linkListener) {
        this.color = color;
        this.linkListener = linkListener;
        this.linkTarget = linkTarget;
    }

    @Override
    public void onClick(View widget) {
        // The callback is called without a null check, so the span needs a non-null listener.
        linkListener.onConversation(linkTarget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Turning off the underline changes the default ClickableSpan look, so the link is marked
        // by color alone.
        ds.setUnderlineText(false);
    }
}
