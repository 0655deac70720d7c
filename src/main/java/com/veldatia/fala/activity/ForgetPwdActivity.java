/*
 * Resets a forgotten password with two server calls: one emails a code to the account, the other
 * sends account, new password and code. Four text watchers copy each field into its String field
 * and re-check the next button, which is clickable only while all four are non-empty. A 60-second
 * countdown blocks new code requests and is cancelled in onDestroy.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;
import app.recycler.ToastUtils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.R;
import com.veldatia.fala.api.UserCenterClient;

public class ForgetPwdActivity extends BaseActivity {

	private ImageView backIco;
	private EditText accountInput;
	private EditText codeInput;
	private TextView getCodeTv;
	private TextView nextTv;
	private EditText pwdInput;
	private EditText pwdAgainInput;

	/**
	 * These stay null until the matching watcher fires; TextUtils.isEmpty in updateNextButton
	 * treats null as empty.
	 */
	private String account, code, pwd, pwdAgain;
	private CountDownTimer countDownTimer;
	/**
	 * Allowed password length is 8 to 18 characters inclusive.
	 */
	private final int minPwdLength = 8;
	private final int maxPwdLength = 18;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected void initView() {
		backIco = findViewById(R.id.back_ico);
		accountInput = findViewById(R.id.account_input);
		codeInput = findViewById(R.id.code_input);
		getCodeTv = findViewById(R.id.get_code_tv);
		nextTv = findViewById(R.id.next_tv);
		pwdInput = findViewById(R.id.pwd_input);
		pwdAgainInput = findViewById(R.id.again_pwd_input);
		bindListeners();
		// Must run after bindListeners, since setOnClickListener makes nextTv clickable; with all
		// fields still null this turns clicking off again.
		updateNextButton();
	}

	private void bindListeners() {
		backIco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(accountInput.getText().toString())) {
					ToastUtils.showRes(R.string.empty_email_str);
				} else {
					// Only emptiness is checked here; any further check of the address is left to
					// the server.
					requestCode();
				}
			}
		});

		nextTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// pwd is non-null here because the button is only clickable once all fields are
				// filled; e.g. 7 characters are rejected and 18 accepted.
				if (pwd.length() < minPwdLength || pwd.length() > maxPwdLength) {
					ToastUtils.showRes(R.string.pwd_length_str);
					return;
				}
				if (!pwd.equals(pwdAgain)) {
					ToastUtils.showRes(R.string.pwd_difference_str);
					return;
				}
				resetPassword(account, pwd, code);
			}
		});

		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				account = editable.toString();
				updateNextButton();
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				code = editable.toString();
				updateNextButton();
			}
		});

		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				pwd = editable.toString();
				updateNextButton();
			}
		});

		pwdAgainInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				pwdAgain = editable.toString();
				updateNextButton();
			}
		});
	}

	private void updateNextButton() {
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)) {
			nextTv.setSelected(true);
			nextTv.setClickable(true);
		} else {
			nextTv.setSelected(false);
			nextTv.setClickable(false);
		}
	}

	private void resetPassword(String account, String password, String code) {
		// The observer comes first and the account, password and code follow it.
		UserCenterClient.getInstance().resetPassword(this, new ApiObserver() {
			@Override
			public void onNext(Object o) {
				onResetSuccess((Void) o);
			}

			@Override
			public void onFailure(ApiException ex) {
				ToastUtils.showText(ex.getMessage());
			}

			public void onResetSuccess(Void t) {
				ToastUtils.showRes(R.string.set_pwd_success_str);
				finish();
			}
		}, account, password, code);
	}

	private void requestCode() {
		// Uses "reset_password" as the purpose of the emailed code.
		UserCenterClient.getInstance().verifyEmail(this, new ApiObserver() {
			@Override
			public void onNext(Object o) {
				onCodeSent((Void) o);
			}

			@Override
			public void onFailure(ApiException ex) {
				ToastUtils.showText(ex.getMessage());
			}

			public void onCodeSent(Void t) {
				// The countdown starts only after the server accepts the request.
				startCountDown();
			}
		}, accountInput.getText().toString(), "reset_password");
	}

	private void startCountDown() {
		// Blocks repeat requests until onFinish makes the view clickable again.
		getCodeTv.setClickable(false);
		// Cancels a running timer so two countdowns never write to the same view.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 60000 ms total with 1000 ms ticks; a tick at 59500 ms shows "59s" because of integer
		// division.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			@SuppressLint("SetTextI18n")
			public void onTick(long millisUntilFinished) {
				getCodeTv.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				getCodeTv.setText(getString(R.string.get_code_again_str));
				getCodeTv.setClickable(true);
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks that would otherwise touch the view after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
