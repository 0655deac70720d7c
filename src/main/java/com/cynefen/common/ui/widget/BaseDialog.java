package com.cynefen.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog that builds its views, fills them and sets their listeners when it is created, and
 * reports the user's choice to its ActionListener.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected ActionListener listener;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    public interface ActionListener {
        void onOk(String text);

        void onCancle();
    }

    public interface DialogListener extends ActionListener {
    }
}
