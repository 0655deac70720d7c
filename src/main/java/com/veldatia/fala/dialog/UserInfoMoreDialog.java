/*
 * Menu of profile actions that reports which entry was tapped through onOk, passing the public
 * TYPE_ constants as the attach string so callers can compare against them. The editor, setting
 * and feedback texts map to TYPE_EDITOR, TYPE_SETTING and TYPE_FEEDBACK, and a tap on the
 * background reports onCancle. Each handler does nothing when no listener is set.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class UserInfoMoreDialog extends BaseDialog {
    /**
     * Values passed to onOk; a listener should compare against these constants rather than literal
     * strings so both sides stay in step.
     */
    public static final String TYPE_EDITOR = "editor";
    public static final String TYPE_SETTING = "setting";
    public static final String TYPE_FEEDBACK = "feedback";

    private LinearLayout dialogBg;
    private TextView editorText;
    private TextView settingText;
    private TextView feedbackText;

    public UserInfoMoreDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_userinfo_more);

        dialogBg = findViewById(R.id.dialog_bg);
        editorText = findViewById(R.id.editor_tv);
        settingText = findViewById(R.id.setting_tv);
        feedbackText = findViewById(R.id.feedback_tv);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // The dialog is not dismissed here, so a listener that handles a choice also has to close
        // the dialog.
        dialogBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancle();
            }
        });

        editorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onOk(TYPE_EDITOR);
            }
        });

        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onOk(TYPE_SETTING);
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onOk(TYPE_FEEDBACK);
            }
        });
    }

}
