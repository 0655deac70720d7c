package widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to confirm the action the message names. OK reports onConfirm; cancel, back or a
 * tap outside reports onCancel.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Shows the dialog and returns it, so the caller can dismiss it.
     */
    public static Dialog show(Activity activity, @StringRes int messageRes, final ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        dialog.show();
        return dialog;
    }
}
