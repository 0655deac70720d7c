/*
 * Attaches a span over a SpanInfo's start-to-end range. The span is either a plain
 * ForegroundColorSpan for colored text, or a ColorClickableSpan built from the color, the SpanInfo
 * and the ConversationCallback. The flag goes straight to setSpan.
 */
package com.cynefen.im.helper;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cynefen.im.model.SpanInfo;
import com.cynefen.im.callback.ConversationCallback;

public class SpanUtil {
    public static void setColorSpan(SpannableString spannable, int color, SpanInfo spanInfo, int flag) {
        ForegroundColorSpan beginSpan = new ForegroundColorSpan(color);
        spannable.setSpan(beginSpan, spanInfo.getStart(), spanInfo.getEnd(), flag);
    }

    public static void setClickSpan(SpannableString spannable, int color, SpanInfo spanInfo, int flag, ConversationCallback callback) {
        ColorClickableSpan userNameSpan = new ColorClickableSpan(color, spanInfo, callback);
        spannable.setSpan(userNameSpan, spanInfo.getStart(), spanInfo.getEnd(), flag);
    }
}
