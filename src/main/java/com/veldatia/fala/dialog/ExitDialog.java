/*
 * Exit confirmation: the ok text reports onOk with an empty string, while the cancel text and a
 * tap on the background both report onCancle.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class ExitDialog extends BaseDialog {
    private TextView okText;
    private TextView cancelText;
    private LinearLayout dialogBg;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.dialog_exit_layout);
        okText = findViewById(R.id.ok_tv);
        cancelText = findViewById(R.id.cancel_tv);
        dialogBg = findViewById(R.id.dialog_bg);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // A background tap is handled like cancel. Neither handler dismisses the dialog itself, so
        // the listener must do so.
        dialogBg.setOnClickListener( view -> {
            if (listener != null) listener.onCancle();
        });
        okText.setOnClickListener(view -> {
            if (listener != null) listener.onOk("");
        });
        cancelText.setOnClickListener(view -> {
            if (listener != null) listener.onCancle();
        });
    }
}
