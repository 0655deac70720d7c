/*
 * Base holder for chat rows: it keeps the last bound message and, unless the row is compact, lays
 * the row out right-to-left for the user's own messages and left-to-right for others. Subclasses
 * call bindMessage before anything reads message.
 */
package com.cynefen.im.chatview;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynefen.im.model.Message2;

public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected boolean compact;

    protected Message2 message;

    public BaseMessageViewHolder(View itemView, boolean compact) {
        super(itemView);
        this.rootView = itemView;
        this.compact = compact;
    }

    /**
     * The message is stored before the compact check so compact rows still have it; requestLayout
     * re-measures the row after its direction changes.
     */
    protected void bindMessage(Message2 message) {
        this.message = message;

        if (compact) {
            return;
        }

        if (message.isSelf()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                ViewCompat.setLayoutDirection(rootView, ViewCompat.LAYOUT_DIRECTION_RTL);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                ViewCompat.setLayoutDirection(rootView, ViewCompat.LAYOUT_DIRECTION_LTR);
            }
        }
        rootView.requestLayout();
    }

    public void updateSendState() {
    }
}
