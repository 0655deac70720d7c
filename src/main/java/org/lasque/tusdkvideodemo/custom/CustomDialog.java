/*
 * Builds a small confirm dialog entirely in code: a black message over a right-aligned row of
 * cancel and confirm text buttons on white. The message and confirm labels are string resources
 * kept from construction. initViews creates the views, and initData and initListeners use them, so
 * both must run after it. Clicks go to the listener field set through setDialogListener.
 */
package org.lasque.tusdkvideodemo.custom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;

import org.lasque.tusdk.core.TuSdkContext;

/**
 * 确认对话框: a message with a cancel and a confirm button. Cancel closes the dialog and reports
 * onCancle; confirm reports onOk("") and leaves closing to the listener.
 */
public class CustomDialog extends BaseDialog {
    private final int mContentRes;
    private final int mOkRes;
    private TextView mContentTv;
    private TextView mCancelTv;
    private TextView mOkTv;

    public CustomDialog(Activity activity, @StringRes int contentRes, @StringRes int okRes) {
        super(activity);
        mContentRes = contentRes;
        mOkRes = okRes;
    }

    /**
     * Can be called before or after the dialog is shown, because the click handlers read the field
     * at click time. A null listener means clicks report nothing.
     */
    public void setDialogListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = TuSdkContext.dip2px(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        mContentTv = new TextView(context);
        mContentTv.setTextColor(Color.BLACK);
        mContentTv.setTextSize(16);
        root.addView(mContentTv);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mCancelTv = button(android.R.string.cancel, padding);
        mOkTv = button(mOkRes, padding);
        buttons.addView(mCancelTv);
        buttons.addView(mOkTv);
        root.addView(buttons);

        setContentView(root);
        // A transparent window background leaves only the white layout visible around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView button(int textRes, int padding) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextSize(15);
        button.setTextColor(Color.parseColor("#ff4081"));
        // Text buttons get padding on the left and top, half of it at the bottom and none on the
        // right, so the last button ends flush with the row's end.
        button.setPadding(padding, padding, 0, padding / 2);
        return button;
    }

    @Override
    protected void initData() {
        // Set here rather than in initViews, from the resource kept by the constructor.
        mContentTv.setText(mContentRes);
    }

    @Override
    protected void initListeners() {
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancle();
            }
        });
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOk("");
            }
        });
    }
}
