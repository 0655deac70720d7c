/*
 * Shows an alert dialog whose title, message and buttons are stored by setContent or
 * setTitleAndMessage before the fragment is shown, then read when onCreateDialog builds the
 * dialog. With no AlertAction, a single OK button with no listener is added. Otherwise each button
 * appears only when its text resource id is non-zero.
 */
package com.cynefen.common.ui.news.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cn.zwf.common.component.AlertAction;

public class AlertDialogFragment extends DialogFragment {
    private CharSequence title;
    private CharSequence message;
    private AlertAction action;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(message);
        if (action != null) {
            if (action.positiveText != 0) {
                builder.setPositiveButton(action.positiveText, action.onPositiveClickListener);
            }
            if (action.neutralText != 0) {
                builder.setNeutralButton(action.neutralText, action.onNeutralClickListener);
            }
            if (action.negativeText != 0) {
                builder.setNegativeButton(action.negativeText, action.onNegativeClickListener);
            }
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    /**
     * Passes a null action, so the dialog gets the default OK button, which only closes it.
     */
    public void setTitleAndMessage(CharSequence title, CharSequence message) {
        setContent(title, message, null);
    }

    public void setContent(CharSequence title, CharSequence message, AlertAction action) {
        this.title = title;
        this.message = message;
        this.action = action;
    }
}
