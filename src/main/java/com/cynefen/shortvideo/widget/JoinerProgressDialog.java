/*
 * Progress dialog fragment with a 0–100 bar and a stop button. Values given to setProgress and
 * setStopListener before the view exists are kept in fields, and onCreateView applies them when it
 * builds the layout. Once the view exists, the values go straight to the widgets. Showing and
 * removing both commit their fragment transactions with state loss allowed, so they can still run
 * after the host has saved its state.
 */
package com.cynefen.shortvideo.widget;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynefen.shortvideo.R;

public class JoinerProgressDialog extends DialogFragment {
    private ProgressBar progressBar;
    private ImageView stopButton;
    private View rootView;
    /**
     * Pending progress that onCreateView applies once. It is not written again after the bar
     * exists.
     */
    private int progress;
    private View.OnClickListener stopListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.ConfirmDialogStyle, R.style.DialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_joiner_progress, container, false);
        stopButton = (ImageView) rootView.findViewById(R.id.joiner_iv_stop);
        progressBar = (ProgressBar) rootView.findViewById(R.id.joiner_pb_loading);
        // The range is fixed at 0 to 100, so callers pass a percentage; for example, 45 fills just
        // under half the bar.
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        stopButton.setOnClickListener(stopListener);
        return rootView;
    }

    public void setStopListener(View.OnClickListener listener) {
        // The listener is stored in both branches so that a later onCreateView attaches it again.
        // When the button already exists, the listener is also attached right away.
        if(stopButton == null){
            stopListener = listener;
        }else {
            stopListener = listener;
            stopButton.setOnClickListener(listener);
        }
    }

    public void setProgress(int progress) {
        if(progressBar == null){
            this.progress = progress;
        }else {
            progressBar.setProgress(progress);
        }
    }

    // 通过 commitAllowingStateLoss 显示与移除
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void dismiss() {
        FragmentTransaction ft = getFragmentManager() != null ? getFragmentManager().beginTransaction() : null;
        if(getFragmentManager() != null && ft != null && isAdded()) {
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }

}
