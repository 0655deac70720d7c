/*
 * Share sheet for another user's profile, built on BaseDialog. initViews looks up the share panel
 * and the copy-link, report, follow and close entries. initData wires them: background and close
 * reach the listener as a cancel, and report and follow reach it through onOk with the tags
 * "report" and "follow". Copy-link forwards its tap to the llCopyLink view when the layout has
 * one. share fills the ShareView with a title built from the nickname. Most share callbacks close
 * the dialog on the activity's UI thread, unless the activity has been destroyed.
 */
package com.cynefen.shortvideo.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recycler.ToastUtils;

import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.widget.ShareView;
import com.cynefen.shortvideo.R;

public class OtherInfoShareDialog extends BaseDialog {
    private ShareView shareView;
    private RelativeLayout dialogBg;
    private TextView closeText;
    //复制链接
    private LinearLayout copyLinkView;
    private LinearLayout reportView;
    private String shareUrl;
    private String shareText;

    private LinearLayout focusView;
    private TextView focusText;
    private String shareSubject;

    public OtherInfoShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_other_info_share);
        dialogBg = (RelativeLayout) findViewById(R.id.dialog_bg);
        shareView = (ShareView) findViewById(R.id.shareView);
        //复制链接
        copyLinkView = (LinearLayout) findViewById(R.id.more_copy_link);
        reportView = (LinearLayout) findViewById(R.id.more_report);
        closeText = (TextView) findViewById(R.id.tvClose);
        focusView = (LinearLayout) findViewById(R.id.more_focus);
        focusText = (TextView) findViewById(R.id.tvFocus);
    }

    /**
     * Needs initViews to have run first, since focusView and focusText are set there. The selected
     * state and the label follow the flag: true shows the cancel-follow text.
     */
    public void setFollowing(boolean following) {
        focusView.setSelected(following);
        if (following) {
            focusText.setText(R.string.cancel_focus);
        } else {
            focusText.setText(R.string.following_some_one);
        }
    }

    /**
     * Also depends on initViews. GONE removes both entries from the layout instead of leaving
     * blank space.
     */
    public void hideFollowAndReport() {
        focusView.setVisibility(View.GONE);
        reportView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        dialogBg.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancle();
            }
        });
        closeText.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancle();
            }
        });
        copyLinkView.setOnClickListener(v -> {
            // Only the click is forwarded. If the layout has no llCopyLink view, the tap does
            // nothing.
            View view = findViewById(R.id.llCopyLink);
            if (view != null) {
                view.performClick();
            }
        });
        reportView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onOk("report");
            }
        });
        focusView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onOk("follow");
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    public void share(final Activity activity, String id, String nickname, String shareUrl, String picUrl) {
        String title = getContext().getString(R.string.title_share_user, nickname);
        // shareText puts the title and URL on separate lines; for example, title T and URL U give
        // T, a newline, then U.
        shareText = title + '\n' + shareUrl;
        this.shareUrl = shareUrl;
        shareView.init(activity, id, title, picUrl, shareUrl, new ShareView.ShareListener() {
            /** 无应用安装*/
            @Override
            public void onNotInstalled(String action, String id) {
                // The toast and dismiss are posted to the UI thread through the activity, and they
                // are skipped entirely once the activity is destroyed.
                if (!activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.show(R.string.tip_no_app);
                        OtherInfoShareDialog.this.dismiss();
                    });
                }
            }

            @Override
            public void onShareStart() {
                // Unlike the other callbacks, this one shows its toast directly, with no destroyed
                // check and no runOnUiThread.
                ToastUtils.show(R.string.title_sharing);
            }

            @Override
            public void onShareEnd() {

            }

            @Override
            public void onShareComplete(String id, String action) {
                if (!activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.show(R.string.tip_share_success);
                        OtherInfoShareDialog.this.dismiss();
                    });
                }
            }

            @Override
            public void onShareCancel(String id, String action) {
                if (!activity.isDestroyed()) {
                    // Cancel closes the dialog without showing a toast.
                    activity.runOnUiThread(() -> OtherInfoShareDialog.this.dismiss());
                }

            }

            @Override
            public void onShareError(String id, String action) {
                if (!activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.show(R.string.tip_share_failure);
                        OtherInfoShareDialog.this.dismiss();
                    });
                }
            }

            @Override
            public void onSuccess(String action, String id) {
                if (!activity.isDestroyed()) {
                    // onSuccess only closes the dialog. onShareComplete is the callback that shows
                    // the success tip.
                    activity.runOnUiThread(() -> OtherInfoShareDialog.this.dismiss());
                }
            }
        });
    }
}
