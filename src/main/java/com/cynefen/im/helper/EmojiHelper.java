/*
 * Turns bracketed tags in text into inline image spans. A tag is a run of ASCII letters, digits or
 * CJK characters between square brackets. A tag gets a CenteredImageSpan only when it is a key of
 * FaceUtil.faces with a positive resource id; any other tag stays plain text. applyEmojiToInput
 * rescans the edited tail of an EditText, dropping its old image spans first, while
 * applyEmojiSpans and applyEmojiSpan decorate a Spannable given by the caller. Spans are created
 * through setEmojiSpanById or setEmojiSpanByName, which load a drawable, size it and attach it
 * over the tag's character range.
 */
package com.cynefen.im.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.im.model.CenteredImageSpan;
import com.cynefen.im.model.ChatAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {

    /**
     * A size value meaning the drawable's own intrinsic width and height are used.
     */
    public static final int AUTO_SIZE = -1;
    /**
     * Matches the whole tag including its brackets, so in "hi[ab1]!" the match is "[ab1]" at 2..7.
     * Spaces, punctuation and an empty [] do not match.
     */
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");
    /**
     * Icon size used for input editing; it is -1 until the first applyEmojiToInput call measures
     * the EditText's text height.
     */
    private int emojiSize = -1;

    /**
     * Returns a new matcher that has not searched yet, and callers drive it with find(). A null
     * message throws from Pattern.matcher.
     */
    public static Matcher matchEmojiTags(CharSequence message) {
        Pattern pattern = EMOJI_PATTERN;
        Matcher matcher = pattern.matcher(message);

        return matcher;
    }

    /**
     * Of the text-change arguments only start is used. Offsets found in s are applied to
     * input.getText(), so s must hold the same text. For example, with s = "ok[ab1]" and start =
     * 2, the matcher sees "[ab1]" at 0..5 and the span goes on 2..7.
     */
    public void applyEmojiToInput(EditText input, CharSequence s, int start, int before, int count) {
        // The height is measured once and reused, so a later change of text size keeps the first
        // value.
        this.emojiSize = this.emojiSize == -1 ? FaceUtil.getTextHeight(input) : this.emojiSize;

        // Image spans from start to the end are removed before new ones are added. An edit that
        // breaks a tag, such as deleting its ']', then leaves plain text and no stale image.
        removeEmojiSpans(input.getText(), start, s.toString().length());

        // Matcher offsets are relative to the substring, which is why start is added to them
        // below.
        Matcher matcher = EmojiHelper.matchEmojiTags(s.toString().substring(start, s.toString().length()));
        if (matcher == null) {
            return;
        }

        while (matcher.find()) {
            String key = matcher.group();
            if (FaceUtil.faces.containsKey(key)) {
                int resourceId = FaceUtil.faces.get(key).getResId();
                if (resourceId > 0) {
                    EmojiHelper.setEmojiSpanById(input.getContext(), input.getText(), resourceId, this.emojiSize, start + matcher.start(), start + matcher.end());
                }
            }
        }
    }

    /**
     * Scans message but sets spans on spannable at the same offsets, so the two must hold the same
     * text. Returns the spannable it was given.
     */
    public static Spannable applyEmojiSpans(Context context, Spannable spannable, CharSequence message, int emojiSize) {
        Matcher matcher = EmojiHelper.matchEmojiTags(message);
        if (matcher == null) {
            return spannable;
        }

        while (matcher.find()) {
            String key = matcher.group();
            if (FaceUtil.faces.containsKey(key)) {
                int resourceId = FaceUtil.faces.get(key).getResId();
                if (resourceId > 0) {
                    EmojiHelper.setEmojiSpanById(context, spannable, resourceId, emojiSize, matcher.start(), matcher.end());
                }
            }
        }

        return spannable;
    }

    /**
     * Places one span from a ChatAction whose tag and range come with it. An unknown tag or a
     * non-positive id is skipped.
     */
    public static void applyEmojiSpan(Context context, Spannable spannable, ChatAction data, int emojiSize) {
        if (!FaceUtil.faces.containsKey(data.getTag())) {
            return;
        }

        int resourceId = FaceUtil.faces.get(data.getTag()).getResId();
        if (resourceId <= 0) {
            return;
        }

        setEmojiSpanById(context, spannable, resourceId, emojiSize, data.getStart(), data.getEnd());
    }

    /**
     * A zero-length range is skipped. Only CenteredImageSpan instances are removed, and other
     * spans in the range stay.
     */
    private void removeEmojiSpans(Spannable spannable, int start, int end) {
        if (start == end) {
            return;
        }

        // remove old spans
        CenteredImageSpan[] old = spannable.getSpans(start, end, CenteredImageSpan.class);
        for (int i = 0; i < old.length; i++) {
            spannable.removeSpan(old[i]);
        }
    }

    /**
     * Size 40 gives bounds 0,0,40,40, while AUTO_SIZE with a 64x48 drawable gives 0,0,64,48. If
     * the drawable cannot be loaded, no span is set.
     */
    public static void setEmojiSpanById(Context context, Spannable spannable, int id, int size, int start, int end) {
        Drawable icon = EmojiHelper.loadDrawableById(context, id);
        if (icon == null) {
            return;
        }

        int bottom = size;
        if (size == EmojiHelper.AUTO_SIZE) {
            size = icon.getIntrinsicWidth();
            bottom = icon.getIntrinsicHeight();
        }

        icon.setBounds(0, 0, size, bottom);

        CenteredImageSpan span = new CenteredImageSpan(icon);
        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the tag's start join the span, while
        // text inserted right after its end does not.
        spannable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Works like setEmojiSpanById, but the image is read from the assets folder by file name.
     */
    public static void setEmojiSpanByName(Context context, Spannable spannable, String name, int size, int start, int end) {
        Drawable icon = EmojiHelper.loadAssetDrawable(context, name);
        if (icon == null) {
            return;
        }

        int bottom = size;
        if (size == EmojiHelper.AUTO_SIZE) {
            size = icon.getIntrinsicWidth();
            bottom = icon.getIntrinsicHeight();
        }

        icon.setBounds(0, 0, size, bottom);

        CenteredImageSpan span = new CenteredImageSpan(icon);
        spannable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Decodes a bitmap from the named asset. A missing asset prints the stack trace and gives
     * null.
     */
    public static Drawable loadAssetDrawable(Context context, String assetName) {
        try {
            InputStream bitmap = context.getAssets().open(assetName);
            Bitmap bitmap1 = BitmapFactory.decodeStream(bitmap);
            bitmap.close();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap1);

            return bitmapDrawable;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * Drops everything from the first dot, so "face_1.png" looks up "face_1", and tries the mipmap
     * type before drawable. If neither type exists, resId stays 0, getDrawable throws, and the
     * catch turns that into null.
     */
    public static Drawable loadDrawableByName(Context context, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return null;
        }

        if (imageName.indexOf(".") >= 0) {
            imageName = imageName.substring(0, imageName.indexOf("."));
        }

        int resId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        if (resId <= 0) {
            resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }

        try {
            // API 21 and up use the two-argument getDrawable with a null theme, while older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(resId, null);
            }

            return context.getResources().getDrawable(resId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }
    /**
     * A non-positive id gives null at once, and an id that does not resolve is caught and also
     * gives null.
     */
    public static Drawable loadDrawableById(Context context, int id) {
        if (id <= 0) {
            return null;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(id, null);
            }

            return context.getResources().getDrawable(id);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

}
