/*
 * Rating prompt that sends the user either to the app's store page or to the feedback screen. The
 * cancel text logs a five-star analytics event, opens the store listing and reports onCancle. The
 * ok text reports onOk with "toService" and then starts FeedbackActivity. Back presses and
 * background taps both report onOk with an empty string, and the static show helper wires a
 * listener that only dismisses the dialog.
 */
package com.veldatia.fala.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.widget.BaseDialog;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.FeedbackActivity;

public class EvaluateDialog extends BaseDialog {
    private TextView okText;
    private TextView cancelText;

    private LinearLayout dialogBg;

    public EvaluateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.dialog_evaluate);

        okText = findViewById(R.id.ok_tv);

        cancelText = findViewById(R.id.cancel_tv);
        dialogBg = findViewById(R.id.dialog_bg);

    }

    public static void show(Context context) {
        EvaluateDialog dialog = new EvaluateDialog(context);
        dialog.setActionListener(new ActionListener() {
            @Override
            public void onCancle() {
                dialog.dismiss();

            }

            @Override
            public void onOk(String attach) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only when context is an Activity that is not finishing; for any
        // other Context, show builds the dialog but never displays it.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (listener != null) listener.onOk("");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        dialogBg.setOnClickListener( view -> {
            if (listener != null) listener.onOk("");
        });

        cancelText.setOnClickListener( v -> {
            Analytics.INSTANCE.newEvent("feedback_five_stars").send();
            openMarket();
            if (listener != null) listener.onCancle();
        });

        okText.setOnClickListener( view -> {
            if (listener != null) listener.onOk("toService");
            FeedbackActivity.start(context);
        });
    }

    public void openMarket() {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set because context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
