/*
 * Confirmation dialog for leaving the editor. It inflates its layout, looks up the two buttons and
 * the background, then sends each tap to the inherited listener as either an ok or a cancel.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.shortvideo.R;

public class ExitEditorDialog extends BaseDialog {

    private TextView okTv;
    private TextView cancelTv;
    private LinearLayout dialogBg;

    public ExitEditorDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_exit_editor_layout);

        okTv = (TextView) findViewById(R.id.ok_tv);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        dialogBg = (LinearLayout) findViewById(R.id.dialog_bg);
    }

    @Override
    protected void initData() {
        // A tap on the background counts the same as the cancel button. Each handler does nothing
        // while listener is null.
        dialogBg.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancle();
            }
        });
        okTv.setOnClickListener(v -> {
            if (null != listener) {
                // Ok passes an empty string, because this dialog has no value to hand back.
                listener.onOk("");
            }
        });
        cancelTv.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancle();
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
