/*
 * Offers save or discard choices and lets the listener decide what each means. Both the
 * auto-cancel and give-up texts report onCancle, so the listener receives the same call for
 * either, while save reports onOk with an empty string. Each handler does nothing when no listener
 * has been set.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class EditBackDialog extends BaseDialog {
    private TextView autoCancelText;
    private TextView giveUpText;
    private TextView saveText;
    private RelativeLayout dialogBg;

    public EditBackDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_editer_back);
        autoCancelText = findViewById(R.id.auto_cancel);
        giveUpText = findViewById(R.id.give_up_tv);
        saveText = findViewById(R.id.save_tv);
        dialogBg = findViewById(R.id.dialog_bg);
    }

    @Override
    protected void initListeners() {
        // The anonymous listeners read the inherited listener field at click time, so a listener
        // set after initListeners has run still receives the clicks.
        autoCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancle();
            }
        });

        giveUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancle();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onOk("");
            }
        });
    }

    @Override
    protected void initData() {

    }
}
