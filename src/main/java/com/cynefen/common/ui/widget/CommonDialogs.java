/*
 * Builds and shows two alert dialogs right away. The first is a confirmation that hands the user's
 * button choice to a ConfirmRejectListener. The second is a permission help dialog whose positive
 * button opens the app's page in the system settings.
 */
package com.cynefen.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.cynefen.common.R;

/**
 * The app's common dialogs.
 */
public class CommonDialogs {

    /** message with an agree and a reject button. */
    public static void showCustomConfirmDialog(Context context, String message, String agree, String reject,
                                               final ConfirmRejectListener listener) {
        // Closing the dialog without a button, for example with the back key, calls neither
        // listener method.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(agree, (dialog, which) -> listener.onAgree())
                .setNegativeButton(reject, (dialog, which) -> listener.onReject())
                .show();
    }

    /** Says that a permission is needed and offers the app's settings, where it is granted. */
    public static void showPermissionHelpDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_help)
                .setPositiveButton(R.string.permission_settings, (dialog, which) -> {
                    // A package: URI with this app's package name opens the app's own details
                    // page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
