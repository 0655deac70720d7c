/*
 * Confirmation dialog in which the determine text reports onOk with an empty string and the
 * auto-cancel text reports onCancle.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class ThanksWordDialog extends BaseDialog {
    private TextView determineText;
    private TextView autoCancelText;

    public ThanksWordDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_cancel_set_thanks_word);
        determineText = findViewById(R.id.determine);
        autoCancelText = findViewById(R.id.auto_cancel);
    }

    /**
     * Back counts as confirmation, not cancellation: it calls onOk just as the determine text
     * does. Because the superclass method is not called, the back key does not dismiss the dialog
     * by itself.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) listener.onOk("");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        autoCancelText.setOnClickListener(view -> {
            if (listener != null) listener.onCancle();
        });
        determineText.setOnClickListener(view -> {
            if (listener != null) listener.onOk("");
        });
    }

}
