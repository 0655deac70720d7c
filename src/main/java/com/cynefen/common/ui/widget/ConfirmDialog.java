/*
 * Shows a two-button alert and reports every way of closing it to one DialogListener.
 */
package com.cynefen.common.ui.widget;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to confirm: OK reports onOk(""), cancel onCancle().
 */
public class ConfirmDialog {

    public static void show(Activity activity, String message, final BaseDialog.DialogListener listener) {
        // The back key cancels the dialog, and that also reports onCancle, so only OK reports
        // onOk.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onOk(""))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancle())
                .setOnCancelListener(dialog -> listener.onCancle())
                .show();
    }
}
