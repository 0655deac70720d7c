/*
 * Shows a centered update prompt that neither outside taps nor the back key can close. The
 * constructor applies the transparent style and builds every view at once. The update button opens
 * the given URL in the in-app web screen, or this package's store listing when the URL is empty.
 * The close icon's listener is the only code here that calls dismiss.
 */
package com.cynefen.news.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.DisplayUtils;

import com.cynefen.news.R;
import com.cynefen.news.ui.WebActivity;

/**
 * 版本更新提示对话框
 */
public class UpdateDialog extends Dialog {


    public UpdateDialog(@NonNull Context context, String versionName, String info, String aUrl, boolean forceUpdate) {
        super(context, R.style.TransparentDialog);
        setupViews(versionName, info, aUrl, forceUpdate);
    }

    private void setupViews(String versionName, String info, String aUrl, boolean forceUpdate) {
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Appends one newline to the release notes shown below. A null info string becomes the
        // literal text null followed by that newline.
        info = info + "\n";

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        TextView tvVerSionInfo = (TextView) findViewById(R.id.tvVerSionInfo);
        TextView tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        TextView tvUpNow = (TextView) findViewById(R.id.tvUpNow);

        DisplayUtils.setFont(tvVersionName, DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);
        tvVersionName.setText(getContext().getString(R.string.title_find_new_version, versionName));

        tvVerSionInfo.setText(info);
        // ScrollingMovementMethod lets long notes scroll inside the TextView itself rather than
        // growing the dialog.
        tvVerSionInfo.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvUpNow.setOnClickListener((v) -> {
            // TextUtils.isEmpty treats both null and an empty string as empty, so either one leads
            // to the store listing.
            if (TextUtils.isEmpty(aUrl)) {
                openMarket();
            } else {
                WebActivity.startWebActivity(getContext(), aUrl, getContext().getString(R.string.title_up_new_version));
            }
        });

        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        // The close icon is shown when forceUpdate is true. When it is false the icon is hidden
        // but still takes up layout space.
        ivClose.setVisibility(forceUpdate ? View.VISIBLE : View.INVISIBLE);
        ivClose.setOnClickListener((v) -> {
            dismiss();
        });
    }

    public void openMarket() {
        final String marketUrl = "market://details?id=" + getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // FLAG_ACTIVITY_NEW_TASK lets the dialog's Context start the activity even when that
        // Context is not an Activity. If no app handles the market scheme, the
        // ActivityNotFoundException is swallowed and nothing happens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
