/*
 * Shows an update prompt whose message is a resource pattern filled with the version passed to the
 * constructor. The formatted text is kept in versionStr and placed into its view only in initData,
 * after initViews has bound the layout. Cancel and background taps both report onCancle, and the
 * update tap reports onOk with an empty string. Each of these happens only when a listener has
 * been set.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class CheckVersionDialog extends BaseDialog {
    private TextView cancelText;
    private TextView versionNumsText;
    private TextView updateText;
    private LinearLayout dialogBg;

    private final String versionStr;

    public CheckVersionDialog(Context context,String versionNum) {
        super(context);
        // new_version_str is a format pattern with versionNum as its only argument. The text is
        // set in initData, once the views are bound.
        versionStr = String.format(context.getString(R.string.new_version_str),versionNum);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_check_version);
        dialogBg = findViewById(R.id.dialog_bg);
        versionNumsText = findViewById(R.id.version_nums_tv);
        updateText = findViewById(R.id.update_tv);
        cancelText = findViewById(R.id.cancel_tv);
    }

    @Override
    protected void initData() {
        versionNumsText.setText(versionStr);
    }

    @Override
    protected void initListeners() {
        // Tapping either the cancel text or the dialog background leads to the same onCancle call,
        // so the listener cannot tell the two apart.
        cancelText.setOnClickListener(view -> {
            if (listener != null) listener.onCancle();
        });
        dialogBg.setOnClickListener( view -> {
            if (listener != null) listener.onCancle();
        });

        updateText.setOnClickListener( v -> {
            if (listener != null) listener.onOk("");
        });
    }
}
