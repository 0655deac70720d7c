/*
 * Builds a comment entry bar from comment_input_layout, made of an emoticon-aware edit text, an
 * emoticon button, a send button and an emoticon pager inside a KPSwitchPanelLinearLayout. Typing
 * turns send on or off, and picking an emoticon inserts its text at the cursor. Send hands the
 * text to a StringFilter, whose answer decides whether the field is cleared. Keyboard and panel
 * switching is wired only after setupKeyboard or setupKeyboardWithListener is called with an
 * Activity; show, hide and hidePanelIfVisible then change the emoticon panel through a_2 and set
 * this view's own visibility.
 */
package com.cynefen.im.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.b.a_2;
import cn.dreamtobe.kpswitch.b.c_2;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.cynefen.im.R;
import com.cynefen.im.adapter.EmotionPagerAdapter;
import com.cynefen.im.callback.StringFilter;
import com.cynefen.im.callback.ItemCallback;
import com.cynefen.im.helper.EmojiHelper;
import com.cynefen.im.helper.FaceUtil;
import com.cynefen.im.model.Emoticon;

import java.util.ArrayList;

public class CommentInputLayout extends LinearLayout {

    private EmoticonsEditText editText;
    private ImageView emotionButton;
    private ImageView sendButton;

    private View textPanel;

    private View emoticonPanel;

    private ViewPager emotionPager;

    private KPSwitchPanelLinearLayout rootPanel;

    /**
     * Receives the text on send, and its accept result decides whether the field is cleared; while
     * it is null, pressing send does nothing.
     */
    private StringFilter commentListener;

    public CommentInputLayout(Context context) {
        super(context);
        initView(context);
    }

    public CommentInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommentInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setCommentInputListener (StringFilter listener) {
        this.commentListener = listener;
    }

    /**
     * Called from every constructor; the views must be looked up before setupEmoticons runs,
     * because it reads emotionPager.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.comment_input_layout, this);
        editText = (EmoticonsEditText) findViewById(R.id.edt_input);
        emotionButton = (ImageView) findViewById(R.id.btn_emotion);
        sendButton = (ImageView) findViewById(R.id.btn_send);
        textPanel = findViewById(R.id.text_panel);
        emoticonPanel = findViewById(R.id.emoticon_panel);
        emotionPager = (ViewPager) findViewById(R.id.emotion_vp);
        rootPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.root_panel);
        // Starts disabled because the field starts empty; the watcher below enables it once any
        // character is present.
        sendButton.setEnabled(false);
        setupEmoticons();
        editText.setEmojiHelper(new EmojiHelper());
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length 0 disables send and length 1 or more enables it, so text made only of
                // spaces still counts as valid.
                boolean isValidText = charSequence != null && charSequence.length() > 0;
                sendButton.setEnabled(isValidText);
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The field is cleared only when a listener exists and accept returns true, so a
                // rejected comment stays in the field for editing.
                if (commentListener != null && commentListener.accept(editText.getText().toString())) {
                    editText.setText(null);
                }
            }
        });
    }

    private void setupEmoticons() {
        // Pages are built from every value in FaceUtil.faces, in the map's iteration order.
        ArrayList faceList = new ArrayList<>(FaceUtil.faces.values());
        final EmotionPagerAdapter emoticonWrapper = new EmotionPagerAdapter(getContext(), faceList);
        emotionPager.setAdapter(emoticonWrapper);
        // Setting the offscreen limit to the adapter's page count keeps every emoticon page alive
        // once it has been created.
        emotionPager.setOffscreenPageLimit(emoticonWrapper.getCount());
        emoticonWrapper.setListener(new ItemCallback() {
            // 在光标处插入选中的表情
            public void onItem(Emoticon emoticon) {
                // Inserts at the selection start, so the emoticon text lands at the cursor rather
                // than at the end of the text.
                int offset = editText.getSelectionStart();
                Editable editable = editText.getText();
                editable.insert(offset, emoticon.getText());
            }


        });
    }


    public void setupKeyboardWithListener(Activity activity, c_2.b_2 listener) {
        c_2.a(activity, rootPanel, listener);
        // Focus follows the panel: switching to the panel clears focus from the field, and
        // switching back requests it again.
        a_2.a(rootPanel, editText, new a_2.b_2() {
            public void a(final boolean switchToPanel) {
                if (switchToPanel) {
                    editText.clearFocus();
                }
                else {
                    editText.requestFocus();
                }
            }
        }, new a_2.a_3(emoticonPanel, emotionButton));
    }

    public void setupKeyboard(Activity activity) {
        setupKeyboardWithListener(activity, null);
        c_2.a(editText);
    }

    public void show() {
        a_2.a(emoticonPanel, editText);
        setVisibility(VISIBLE);
    }

    public void hide() {
        a_2.b(emoticonPanel);
        setVisibility(GONE);
    }

    /**
     * Returns true when the bar was visible and has now been hidden along with its panel, and
     * false when it was already GONE or INVISIBLE, so a back-press handler can tell whether the
     * press was used.
     */
    public boolean hidePanelIfVisible() {
        if (getVisibility() == VISIBLE) {
            a_2.b(emoticonPanel);
            setVisibility(GONE);
            return true;
        }
        return false;
    }
}
