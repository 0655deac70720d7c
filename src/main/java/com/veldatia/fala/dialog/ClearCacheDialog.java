/*
 * Asks the user to confirm clearing the cache and hands the answer to the listener set on the
 * dialog. The clear text reports onOk with an empty string, while the cancel text and the
 * background both report onCancle.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class ClearCacheDialog extends BaseDialog {
    private TextView clearText;
    private TextView cancelText;
    private LinearLayout dialogBg;

    public ClearCacheDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_clear_cache_layout);
        clearText = findViewById(R.id.clear_tv);
        cancelText = findViewById(R.id.cancel_tv);
        dialogBg = findViewById(R.id.dialog_bg);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        dialogBg.setOnClickListener(view -> {
            if (listener != null) listener.onCancle();
        });

        // The empty attach string carries no data; confirmation is signalled by onOk being called
        // at all.
        clearText.setOnClickListener(v -> {
            if (listener != null) listener.onOk("");
        });

        cancelText.setOnClickListener(view -> {
            if (listener != null) listener.onCancle();
        });
    }


}
