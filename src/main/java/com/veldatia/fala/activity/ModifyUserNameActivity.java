/*
 * Edits the nickname but does not save it: save posts a ModifyUserInfo on EventBus with only the
 * name slot set. The screen closes when an UpdateUserInfo event arrives, and isOnEventBus returns
 * true so BaseActivity treats it as an event bus screen. A text watcher strips leading spaces and
 * toggles the clear icon and the save button.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.veldatia.fala.R;
import com.veldatia.fala.model.ModifyUserInfo;
import com.veldatia.fala.model.UpdateUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener {

	private TextView backIco;
	private EditText userNameEdt;
	private TextView saveTv;
	private ImageView clearIco;
	private String userName;
	private final String space = " ";

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_modify_user_name;
	}

	@Override
	protected boolean isOnEventBus() {
		return true;
	}

	@Override
	protected void initView() {
		backIco = findViewById(R.id.back_ico);
		userNameEdt = findViewById(R.id.user_name_edt);
		saveTv = findViewById(R.id.save_tv);
		clearIco = findViewById(R.id.clear_ico);
		initUserName();
		bindListeners();
	}

	/**
	 * Key callers use to pass the current nickname in the launching intent.
	 */
	public static final String EXTRA_USER_NAME_KEY = "extra_user_name_key";

	private void initUserName() {
		if (getIntent().hasExtra(EXTRA_USER_NAME_KEY)) {
			userName = getIntent().getStringExtra(EXTRA_USER_NAME_KEY);
			userNameEdt.setText(userName);
			updateSaveState(userName);
			// Puts the cursor after the prefilled name.
			userNameEdt.setSelection(userName.length());
		}
	}

	private void bindListeners() {
		backIco.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		clearIco.setOnClickListener(this);
		userNameEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				userName = s.toString();
				//去空格
				if (!TextUtils.isEmpty(userName) && userName.length() > 1 && space.equals(userName.substring(0, 1))) {
					userNameEdt.setText(userName.substring(1, userName.length()));
				} else {
					if (TextUtils.isEmpty(userName.trim())) {
						clearIco.setVisibility(View.GONE);
						saveTv.setEnabled(false);
						saveTv.setSelected(false);
					} else {
						clearIco.setVisibility(View.VISIBLE);
						saveTv.setEnabled(true);
						saveTv.setSelected(true);
					}
				}
			}
		});
	}

	/**
	 * Used only for the prefilled name; the watcher applies the same rule to later edits.
	 */
	private void updateSaveState(String content) {
		if (TextUtils.isEmpty(content.trim())) {
			saveTv.setEnabled(false);
			saveTv.setSelected(false);
		} else {
			saveTv.setEnabled(true);
			saveTv.setSelected(true);
		}
	}

	/**
	 * Runs on the main thread, so finish is called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoUpdated(UpdateUserInfo userInfo) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_ico) {
			finish();
		} else if (v.getId() == R.id.save_tv) {

			logEditEvent("edit_type", "nickname");
			// Sends the raw field text, so trailing spaces are kept.
			EventBus.getDefault().post(new ModifyUserInfo(null,
					null, userNameEdt.getText().toString(), null, null, null));

		} else if (v.getId() == R.id.clear_ico) {
			// setText("") fires the watcher, which hides the clear icon and disables save.
			userNameEdt.setText("");
			userName = "";
		}
	}

	private void logEditEvent(String category, String label) {
		Analytics.INSTANCE.newEvent("edit_user_information")
				.addParam(category, label)
				.send();
	}
}
