/*
 * Signs a user in with a mobile number or email address and a password. onCreate wires the header
 * back button, the forgot-password link and the submit button. The submit listener validates the
 * two fields, picks the login type and calls signIn, whose request runs on an IO thread with
 * results delivered on the main thread. A returned User is passed to the inherited
 * handleLoginSuccess, which closes the login screens. The SNS login area is shown unless the
 * launching intent sets extrakey_sns to false.
 */
package com.liulishuo.block.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.llsframe.api.MyRetrofitError;
import com.liulishuo.block.login.R;
import com.liulishuo.block.login.api.APIService;
import com.liulishuo.block.login.model.LoginType;
import com.liulishuo.block.uicontrol.widget.HeadView;

import app.core.AccountValidator;
import app.core.LoadingDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends LoginBlockBaseActivity {

	private EditText accountEdit;
	private EditText passwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocklogin_login);
		setModuleAndPage("login", "login");

		HeadView headView = (HeadView) findViewById(R.id.head_view);
		headView.setOnListener(new HeadView.OnHeadListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
		});

		accountEdit = (EditText) findViewById(R.id.account_edit);
		passwdEdit = (EditText) findViewById(R.id.passwd_edit);

		// The SNS login section is visible by default; only an explicit false extra hides it.
		boolean isPlatformLogin = getIntent().getBooleanExtra("extrakey_sns",
				true);
		View snsLayout = findViewById(R.id.snslogin_layout);
		if (!isPlatformLogin) {
			snsLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.forgetpwd_text).setOnClickListener(
				this.forgetPwdClickListener);
		findViewById(R.id.submit_btn).setOnClickListener(
				this.submitClickListener);
	}

	private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This form is finished once the reset screen is started, so it is not left open
			// behind it.
			launchActivityClearTop(PasswordActivity.class);
			currentActivity.finish();
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The account is trimmed but the password is not, so leading or trailing spaces count
			// as part of a password.
			String account = accountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				currentActivity.showToastById(R.string.blocklogin_login_submit_error_account_empty);
				return;
			}

			final LoginType type;
			// Mobile is tested before email, and text matching neither is rejected before any
			// request is made.
			if (AccountValidator.getInstance().isMobile(account)) {
				type = LoginType.Mobile;
			} else if (AccountValidator.getInstance().isEmail(account)) {
				type = LoginType.Email;
			} else {
				currentActivity.showToastById(R.string.blocklogin_login_submit_error_account_format);
				return;
			}

			String passwd = passwdEdit.getText().toString();
			if (TextUtils.isEmpty(passwd)) {
				currentActivity.showToastById(R.string.blocklogin_login_submit_error_passwd);
				return;
			}

			// The dialog cannot be cancelled, so the form stays blocked until onError, onCompleted
			// or the success path dismisses it.
			final LoadingDialog dialog = LoadingDialog.create(currentActivity);
			dialog.show();
			dialog.setCancelable(false);

			subscriptions.add(signIn(type, account, passwd)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {

						@Override
						public void onNext(Object object) {
							User user = (User) object;
							loginSucceeded(user);
						}

						@Override
						public void onCompleted() {
							dialog.dismiss();
						}

						@Override
						public void onError(Throwable e) {
							MyRetrofitError retrofitError = MyRetrofitError
									.buildMyRetrofitError(e);

							// A parsed error with a detail means the server answered and refused
							// the login; anything else is treated as a network failure.
							if (retrofitError != null
									&& retrofitError.getDetail() != null) {
								currentActivity.showToastById(R.string.blocklogin_login_falied);
							} else {
								currentActivity.showToastById(R.string.blocklogin_networdk_error);
							}

							dialog.dismiss();
						}

						public void loginSucceeded(
								User user) {
							dialog.dismiss();
							handleLoginSuccess(user, type);
						}
					}));
		}

	};

	/**
	 * Every type other than Mobile goes to the email endpoint, and both come from the same
	 * APIService obtained from APIManager.
	 */
	public Observable<User> signIn(LoginType type, String account,
			String password) {
		if (type == LoginType.Mobile) {
			return APIManager.Instance.getService(APIService.class, true)
					.signInMobileObservable(account, password);
		} else {
			return APIManager.Instance.getService(APIService.class, true)
					.signInEmailObservable(account, password);
		}
	}

}
