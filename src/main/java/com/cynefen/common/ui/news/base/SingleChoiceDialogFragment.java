/*
 * Shows a modal list where one item can be chosen, plus a cancel button. setChoices must be called
 * before the dialog is created, since onCreateDialog reads the stored title, choices, checked
 * index and listener. A tap passes the dialog and the tapped index to choiceListener, and the
 * dialog stays open unless that listener closes it.
 */
package com.cynefen.common.ui.news.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Fragment represents modal dialog with single choice item.
 * 
 */
public class SingleChoiceDialogFragment extends DialogFragment {
	private CharSequence title;
	private CharSequence[] choices;
	private int checkedItem;
	private DialogInterface.OnClickListener choiceListener;

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		// checkedItem is the index to mark as chosen at first, and -1 marks none. For example, 2
		// with three choices marks the last one.
		builder.setSingleChoiceItems(choices, checkedItem, choiceListener);
		// With a null listener, the cancel button just closes the dialog without calling
		// choiceListener.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public void setChoices(CharSequence title, CharSequence[] choices,
			int checkedItem, DialogInterface.OnClickListener choiceListener) {
		this.title = title;
		this.choices = choices;
		this.checkedItem = checkedItem;
		this.choiceListener = choiceListener;
	}
}
