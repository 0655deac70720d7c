/*
 * Edits the text of an automatic reply setting. initView shows a loading dialog and fetches the
 * current message, which then fills the edit field. The done action sends non-empty text and
 * closes the screen on success. The back icon and the system back button both open a confirm
 * dialog, whose OK finishes the activity and whose cancel stays. The loading dialog is built once
 * in initView and shown again by submit.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.R;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.ThanksWordDialog;
import com.veldatia.fala.model.FollowSetAuto;

import app.recycler.ToastUtils;

public class SetAutoBackActivity extends BaseActivity{
    private MaterialDialog loadingDialog;
    private String autoBackMessage;
    private final int maxLength = 200;
    private ThanksWordDialog thanksDialog;
    EditText autoBackEdit;
    TextView backIcon;
    TextView doneText;

    /**
     * Builds a new indeterminate dialog each call and keeps it in loadingDialog; only initView
     * calls it, and submit re-shows the same instance.
     */
    public void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(R.string.msg_tip_loading)
                .show();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_set_auto_back;
    }

    @Override
    protected void initView() {
        backIcon = findViewById(R.id.ibBack);
        doneText = findViewById(R.id.tv_done);
        autoBackEdit = findViewById(R.id.et_auto_back);
        doneText.setOnClickListener(view -> submit());
        backIcon.setOnClickListener(view -> onBackIconClick());
        // The dialog must exist before loadSettings, because both of its callbacks dismiss
        // loadingDialog.
        showLoadingDialog();
        loadSettings();
    }

    private void loadSettings() {
        UserCenterClient.getInstance().getFollowSettings(this, new ApiObserver<FollowSetAuto>() {

            @Override
            public void onFailure(ApiException error) {
                loadingDialog.dismiss();
                reportError(error);
            }

            @Override
            public void onNext(FollowSetAuto setAutoBack) {
                // A null result changes nothing on screen.
                if (setAutoBack != null) {
                    loadingDialog.dismiss();
                    autoBackMessage = setAutoBack.message;
                    autoBackEdit.setText(autoBackMessage);
                    // Places the cursor at the length of the trimmed text, e.g. "Thanks! " has
                    // length 8 but trims to 7, so the cursor lands before the trailing space.
                    autoBackEdit.setSelection(autoBackEdit.getText().toString().trim().length());
                }
            }
        });
    }

    public void submit() {
        String str = autoBackEdit.getText().toString();
        // isEmpty catches only zero-length text, so text made only of spaces is still sent.
        if (TextUtils.isEmpty(str)) {
            ToastUtils.showRes(R.string.msg_no_empty);
            return;
        }
        // Re-shows the dialog created in initView rather than building a new one.
        loadingDialog.show();
        FollowSetAuto setAutoBack = new FollowSetAuto();
        setAutoBack.message = str;
        UserCenterClient.getInstance().updateFollowSettings(this, setAutoBack, new ApiObserver<Void>() {

            @Override
            public void onFailure(ApiException error) {
                loadingDialog.dismiss();
                ToastUtils.show(getString(R.string.str_set_auto_back_sava_error));
                reportError(error);
            }

            @Override
            public void onNext(Void result) {
                loadingDialog.dismiss();
                Analytics.INSTANCE.newEvent("edit_fans_reply").send();
                finish();
            }
        });
    }

    private void reportError(Throwable error) {
        ThrowableExtension.printStackTrace(error);
    }

    private void onBackIconClick() {
        showExitDialog();
    }

    public void showExitDialog() {
        // Built lazily and set to null by either action, so the next call builds a fresh dialog
        // and listener.
        if (thanksDialog == null) {
            thanksDialog = new ThanksWordDialog(this);
            thanksDialog.setActionListener(new BaseDialog.ActionListener() {

                @Override
                public void onCancle() {
                    if (thanksDialog != null) {
                        thanksDialog.cancel();
                        thanksDialog = null;
                    }
                }

                @Override
                public void onOk(String callBack) {
                    if (thanksDialog != null) {
                        thanksDialog.cancel();
                        thanksDialog = null;
                    }
                    finish();
                }
            });
        }
        // The isFinishing check keeps the dialog off a window that is being torn down.
        if (thanksDialog != null && !isFinishing()) thanksDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before super.onDestroy so none stays attached to the finished
        // activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (thanksDialog != null) {
            thanksDialog.cancel();
            thanksDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
