/*
 * Lets the user pick a sex and passes the choice to the listener as a code string: "1" for the
 * male text and "2" for the female text. The cancel text and the background report onCancle.
 * Nothing is dismissed here, so the listener decides when the dialog closes.
 */
package com.veldatia.fala.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;

public class SexSelectDialog extends BaseDialog {

    private TextView maleText;
    private TextView femaleText;
    private TextView cancelText;
    private LinearLayout dialogBg;

    public SexSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.dialog_selected_sex_layout);
        maleText = findViewById(R.id.male_tv);
        femaleText = findViewById(R.id.female_tv);
        cancelText = findViewById(R.id.cancel_tv);
        dialogBg = findViewById(R.id.dialog_bg);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        dialogBg.setOnClickListener( view -> {
            if (listener != null) listener.onCancle();
        });

        maleText.setOnClickListener( v -> {
            // The codes are plain strings, so a listener parsing them must expect exactly "1" or
            // "2".
            if (listener != null) listener.onOk("1");
        });

        femaleText.setOnClickListener( view -> {
            if (listener != null) listener.onOk("2");
        });

        cancelText.setOnClickListener( view -> {
            if (listener != null) listener.onCancle();
        });
    }
}
