/*
 * Lets the user edit their signature text. It preloads any existing text from the launching
 * intent, shows a live character count, and on save posts a ModifyUserInfo event that carries only
 * the new text. Saving does not close the screen. The screen finishes when an UpdateUserInfo event
 * arrives, which UserInfoEditActivity posts after the server accepts the change. isOnEventBus
 * returning true is what lets the @Subscribe method receive that event.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.veldatia.fala.R;
import com.veldatia.fala.model.ModifyUserInfo;
import com.veldatia.fala.model.UpdateUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView saveView;

    private EditText contentEdit;
    private TextView lengthView;
    /**
     * Intent extra key shared with UserInfoEditActivity, which puts the current signature under it
     * when it opens this screen.
     */
    public static String modifySignKey = "modify_sign_key";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        backView = (TextView) findViewById(R.id.back_ico);
        saveView = (TextView) findViewById(R.id.save_tv);

        contentEdit = (EditText) findViewById(R.id.edit_content);
        lengthView = (TextView) findViewById(R.id.edit_contentLen);

        bindListeners();
        // Runs after the listeners are bound, so setText fires the TextWatcher and the count label
        // is right at once; a preloaded 12-character signature shows "12 / 60".
        onAddClick();
    }

    private void onAddClick() {
        if (getIntent().hasExtra(modifySignKey)) {
            contentEdit.setText(getIntent().getStringExtra(modifySignKey));
            // Puts the cursor after the preloaded text instead of at its start.
            contentEdit.setSelection(contentEdit.length());
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                int count = s.length();
                // The 60 is fixed label text; this method only reports the current length and does
                // not trim the input.
                lengthView.setText(count + " / 60");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfo(UpdateUserInfo userInfo) {
        // Any UpdateUserInfo event closes this screen, whatever field it carries.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ico) {
            finish();
        } else if (v.getId() == R.id.save_tv) {
            reportEdit("edit_type", "sign");
            // The edited text is the only non-null argument, so the receiving handler forwards
            // nulls for every other field.
            EventBus.getDefault().post(new ModifyUserInfo(null, null, null, contentEdit.getText().toString(), null, null));
        }
    }

    private void reportEdit(String key, String value) {
        Analytics.INSTANCE.newEvent("edit_user_information")
                .addParam(key, value)
                .send();
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }
}
