/*
 * Shows a spinning progress dialog with no fixed end and a message. setMessage must be called
 * before the dialog is created, because onCreateDialog reads the message and listener fields at
 * that moment. The dialog can be cancelled only when a cancel listener was given, and onCancel
 * passes the cancel on to it.
 */
package com.cynefen.common.ui.news.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Class used to show simple dialog that blocks the screen and shows the
 * indeterminate progress indicator.
 * 
 */
public class ProgressDialogFragment extends DialogFragment {
	private CharSequence message;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setIndeterminate(true);
		progress.setMessage(message);
		// A null listener makes the dialog impossible to dismiss by back press or an outside tap,
		// so it stays up until dismissed in code.
		setCancelable(cancelListener != null);
		return progress;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	public void setMessage(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
		this.message = message;
		this.cancelListener = cancelListener;
	}
}
