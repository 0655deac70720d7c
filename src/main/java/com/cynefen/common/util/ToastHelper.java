/*
 * Shows short toasts through three static Toast objects, one for each style. Each Toast is created
 * on first use from the application context; later calls only change its text and duration before
 * show(). Only showShortToast catches exceptions.
 */
package com.cynefen.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ToastHelper {
    /**
     * Built from getApplicationContext(), so the cached toasts do not hold the Context the caller
     * passes in.
     */
    private static Toast shortToast;
    private static Toast centerToast;
    private static Toast viewToast;

    public static void showShortToast(Context context, String message) {

        try {
            if (shortToast == null) {
                shortToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else {
                shortToast.setText(message);
                shortToast.setDuration(Toast.LENGTH_SHORT);
            }
            shortToast.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public static void showCenterToast(Context context, String message) {
        if (centerToast == null) {
            centerToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centerToast.setText(message);
            centerToast.setDuration(Toast.LENGTH_SHORT);
        }
        centerToast.show();
    }

    public static void showViewToast(Context context, View view, String message) {
        // The custom view is inserted at index 0 only when the toast is first made. On later calls
        // the view argument is ignored and only the text changes.
        if (viewToast == null) {
            viewToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            viewToast.setGravity(Gravity.CENTER, 0, 0);
            ViewGroup toastView = (ViewGroup) viewToast.getView();
            toastView.addView(view, 0);
        } else {
            viewToast.setText(message);
            viewToast.setDuration(Toast.LENGTH_SHORT);
        }
        viewToast.show();
    }
}
