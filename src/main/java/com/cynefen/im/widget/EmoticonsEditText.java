package com.cynefen.im.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.cynefen.im.helper.EmojiHelper;

/**
 * Text input that shows face tags such as "[smile]" as their images while the user types.
 */
public class EmoticonsEditText extends AppCompatEditText {
    private EmojiHelper emojiHelper;

    public EmoticonsEditText(Context context) {
        super(context);
        init();
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the changed tail is re-scanned; the helper replaces the spans there.
                if (emojiHelper != null) {
                    emojiHelper.applyEmojiToInput(EmoticonsEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sets the helper that turns typed tags into images; the text already there is converted too.
     */
    public void setEmojiHelper(EmojiHelper emojiHelper) {
        this.emojiHelper = emojiHelper;
        if (emojiHelper != null && length() > 0) {
            emojiHelper.applyEmojiToInput(this, getText(), 0, 0, length());
        }
    }
}
