package com.cynefen.common.ui.news.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class ContentDialogFragment extends DialogFragment {

    private View contentView;
    private boolean cancelable = true;

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no content view, the cancelable flag is never passed, so the builder default
        // applies.
        if (contentView != null) {
            builder.setView(contentView).setCancelable(cancelable);
            setCancelable(cancelable);
        }
        return builder.create();
    }

    /**
     * Sets the view shown in the dialog.
     * 
     * @param cancelable
     *            Optional boolean passed to the dialog builder as its
     *            cancelable flag. Defaults to true.
     */
    public void setContent(View view, boolean... cancelable) {
        contentView = view;
        // A null or empty varargs array means cancelable. Only the first value counts; any extras
        // are ignored.
        this.cancelable = (cancelable == null || cancelable.length == 0) ? true : cancelable[0];
    }
}
