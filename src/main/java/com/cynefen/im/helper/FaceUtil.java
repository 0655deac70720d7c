/*
 * Maps bracketed text codes such as "[smile]" to emoticon images and applies them to TextViews.
 * The static table is filled once when the class loads. Each public apply method measures the
 * view's line height with getTextHeight and hands the text and that height to EmojiHelper.
 */
package com.cynefen.im.helper;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.ChatAction;
import com.cynefen.im.model.Emoticon;

import java.util.LinkedHashMap;
import java.util.Map;

public class FaceUtil {

    /**
     * Keyed by the bracketed code. LinkedHashMap keeps insertion order, so iterating yields
     * emoticons in the order of their third constructor argument, 0 through 29.
     */
    public final static Map<String, Emoticon> faces = new LinkedHashMap<>();
    static {

        // Each key repeats the code stored in its Emoticon, and the third argument is its position
        // in the table. Keep both in step when inserting or reordering entries.
        faces.put("[funny]", new Emoticon("[funny]", R.mipmap.funny, 0));
        faces.put("[giggle]", new Emoticon("[giggle]", R.mipmap.giggle, 1));
        faces.put("[dacrygelosis]", new Emoticon("[dacrygelosis]", R.mipmap.dacrygelosis, 2));
        faces.put("[happy]", new Emoticon("[happy]", R.mipmap.happy, 3));
        faces.put("[awkward]", new Emoticon("[awkward]", R.mipmap.awkward, 4));
        faces.put("[laugh]", new Emoticon("[laugh]", R.mipmap.laugh, 5));
        faces.put("[clever]", new Emoticon("[clever]", R.mipmap.clever, 6));
        faces.put("[angel]", new Emoticon("[angel]", R.mipmap.angel, 7));
        faces.put("[money]", new Emoticon("[money]", R.mipmap.money, 8));
        faces.put("[pleasant]", new Emoticon("[pleasant]", R.mipmap.pleasant, 9));
        faces.put("[drool]", new Emoticon("[drool]", R.mipmap.drool, 10));
        faces.put("[unpleasant]", new Emoticon("[unpleasant]", R.mipmap.unpleasant, 11));
        faces.put("[unhappy]", new Emoticon("[unhappy]", R.mipmap.unhappy, 12));
        faces.put("[sleep]", new Emoticon("[sleep]", R.mipmap.sleep, 13));
        faces.put("[surprise]", new Emoticon("[surprise]", R.mipmap.surprise, 14));
        faces.put("[mask]", new Emoticon("[mask]", R.mipmap.mask, 15));
        faces.put("[cry]", new Emoticon("[cry]", R.mipmap.cry, 16));
        faces.put("[grimace]", new Emoticon("[grimace]", R.mipmap.grimace, 17));
        faces.put("[kiss]", new Emoticon("[kiss]", R.mipmap.kiss, 18));
        faces.put("[stool]", new Emoticon("[stool]", R.mipmap.stool, 19));
        faces.put("[lovely]", new Emoticon("[lovely]", R.mipmap.lovely, 20));
        faces.put("[speechless]", new Emoticon("[speechless]", R.mipmap.speechless, 21));
        faces.put("[smile]", new Emoticon("[smile]", R.mipmap.smile, 22));
        faces.put("[confound]", new Emoticon("[confound]", R.mipmap.confound, 23));
        faces.put("[cool]", new Emoticon("[cool]", R.mipmap.cool, 24));
        faces.put("[love]", new Emoticon("[love]", R.mipmap.love, 25));
        faces.put("[boring]", new Emoticon("[boring]", R.mipmap.boring, 26));
        faces.put("[cute]", new Emoticon("[cute]", R.mipmap.cute, 27));
        faces.put("[angry]", new Emoticon("[angry]", R.mipmap.angry, 28));
        faces.put("[naughty]", new Emoticon("[naughty]", R.mipmap.naughty, 29));
    }

    /**
     * 把文字中的表情转换后设置给TextView
     * @param view 显示文字的TextView
     * @param content 文字内容
     */
    public static void setFaceText(final TextView view, String content) {
        // The builder gives EmojiHelper a mutable copy of content to attach spans to, and whatever
        // EmojiHelper returns becomes the view's text.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        view.setText(EmojiHelper.applyEmojiSpans(view.getContext(), builder, content, getTextHeight(view)));
    }


    /**
     * 给TextView设置表情
     * @param view 显示表情的TextView
     * @param spannable 需要加表情的对象
     * @param action 表情文字及其位置
     */
    public static void applyFaceSpan(TextView view, Spannable spannable, ChatAction action) {
        // Handles one emoticon whose code and offsets are already recorded in a ChatAction,
        // instead of scanning a whole string as applyFaceText does.
        EmojiHelper.applyEmojiSpan(view.getContext(), spannable, action, getTextHeight(view));
    }

    /**
     * 给TextView设置表情
     * @param view 显示表情的TextView
     * @param spannable 需要加表情的对象
     * @param content 表情文字
     */
    public static void applyFaceText(TextView view, Spannable spannable, String content) {
        EmojiHelper.applyEmojiSpans(view.getContext(), spannable, content, getTextHeight(view));
    }

    // 按TextView的字号计算一行文字的高度
    public static int getTextHeight(TextView view) {
        Paint paint = new Paint();
        paint.setTextSize(view.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Uses bottom minus top, the full glyph box rather than ascent to descent, rounded up. For
        // example, a top of -22.3 and a bottom of 5.9 give 28.2, returned as 29.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

}
