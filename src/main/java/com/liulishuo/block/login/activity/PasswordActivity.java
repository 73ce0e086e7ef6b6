/*
 * Walks the user through resetting a forgotten password in three fragment pages swapped into one
 * container. Page 1 takes a mobile number or email and requests a reset code. Page 2 checks the
 * code the user enters and receives a User. Page 3 sets a new password and then logs that user in
 * through the inherited handleLoginSuccess. Each page moves on by casting its host to
 * PasswordActivity and calling showFragment with the next page number and its data, so these
 * fragments only work inside this activity, and each request's subscription is added to the
 * fragment's subscriptions.
 */
package com.liulishuo.block.login.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.llsframe.api.MyRetrofitError;
import com.liulishuo.block.login.R;
import com.liulishuo.block.login.api.APIService;
import com.liulishuo.block.login.model.LoginType;
import com.liulishuo.block.uicontrol.widget.HeadView;

import app.core.AccountValidator;
import app.core.BaseFragment;
import app.core.CheckCodeFragment;
import app.core.LoadingDialog;
import app.core.UserSession;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PasswordActivity extends LoginBlockBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blocklogin_password);
		HeadView headView = (HeadView) findViewById(R.id.head_view);
		headView.setOnListener(new HeadView.OnHeadListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
		});

		// re-created (rotation, restore): the fragment shown comes back by itself
		if (savedInstanceState == null) {
			showFragment(1, null);
		}
	}

	/**
	 * Page numbers map to fragments: 1 is the account form, 2 is the code check and needs the
	 * account String, 3 is the new-password form and needs the User; any other number commits an
	 * empty transaction.
	 */
	private void showFragment(int pageID, Object obj) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		switch (pageID) {
		case 1:
			// replace is used rather than add, so only one page is ever in the container.
			transaction.replace(R.id.content_layout,
					new ForgetPasswordFragment());
			break;
		case 2:
			transaction.replace(R.id.content_layout, new VerifyCodeFragment(
					(String) obj));
			break;
		case 3:
			transaction.replace(R.id.content_layout, new SetPasswordFragment(
					(User) obj));
			break;

		default:
			break;
		}
		transaction.commit();
	}

	public static class ForgetPasswordFragment extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			setPageInfo("login", "forget_password");

			View v = inflater.inflate(R.layout.blocklogin_password_forget,
					container, false);

			final EditText accountEdit = (EditText) v
					.findViewById(R.id.account_edit);
			v.findViewById(R.id.submit_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String account = accountEdit.getText().toString()
									.trim();

							submitAccount(account);

						}
					});
			return v;

		}

		/**
		 * Runs the same checks as the login form: blank text is rejected, then the account must
		 * read as a mobile number or an email address.
		 */
		public void submitAccount(final String account) {
			if (TextUtils.isEmpty(account)) {
				activity.showToastById(R.string.blocklogin_login_submit_error_account_empty);
				return;
			}

			final LoginType type;

			if (AccountValidator.getInstance().isMobile(account)) {
				type = LoginType.Mobile;
			} else if (AccountValidator.getInstance().isEmail(account)) {
				type = LoginType.Email;
			} else {
				activity.showToastById(R.string.blocklogin_login_submit_error_account_format);
				return;
			}

			final LoadingDialog dialog = LoadingDialog.create(activity);
			dialog.show();
			dialog.setCancelable(false);

			// The reset request is sent for either account type; on success the main thread
			// dismisses the dialog and moves to page 2 with the account.
			Subscription subscription = ((PasswordActivity) activity)
					.requestPasswordReset(account)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Object>() {

						@Override
						public void onNext(Object t) {
							dialog.dismiss();
							((PasswordActivity) activity)
									.showFragment(2, account);
						}

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							MyRetrofitError retrofitError = MyRetrofitError
									.buildMyRetrofitError(e);

							// A server error with a detail shows the generic failure toast, and
							// anything else shows the network error toast.
							if (retrofitError != null
									&& retrofitError.getDetail() != null) {
								activity.showToastById(R.string.blocklogin_login_falied);
							} else {
								activity.showToastById(R.string.blocklogin_networdk_error);
							}

							dialog.dismiss();
						}
					});

			subscriptions.add(subscription);
		}
	}

	public static class VerifyCodeFragment extends CheckCodeFragment {

		/**
		 * The no-argument constructor is kept for the framework, which re-creates fragments
		 * through it after a restore.
		 */
		public VerifyCodeFragment() {
		}

		public VerifyCodeFragment(String account) {
			super(account);
		}

		/**
		 * Checks the entered code against the account; a successful response carries the User
		 * whose token page 3 relies on.
		 */
		@Override
		protected void onSubmit(final String account, String code) {
			final LoadingDialog dialog = LoadingDialog.create(activity);
			dialog.show();
			dialog.setCancelable(false);

			Subscription subscription = APIManager.Instance
					.getService(APIService.class, true)
					.passwdResetCheck(account, code)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							MyRetrofitError retrofitError = MyRetrofitError
									.buildMyRetrofitError(e);

							if (retrofitError != null
									&& retrofitError.getDetail() != null) {
								activity.showToastById(R.string.blocklogin_password_forget_verifycode_failed);
							} else {
								activity.showToastById(R.string.blocklogin_networdk_error);
							}

							dialog.dismiss();
						}

						@Override
						public void onNext(Object object) {
							User user = (User) object;
							dialog.dismiss();
							((PasswordActivity) activity).showFragment(3, user);
						}
					});
			subscriptions.add(subscription);
		}

		@Override
		protected void onResend(final String account) {
			final LoadingDialog dialog = LoadingDialog.create(activity);
			dialog.show();
			dialog.setCancelable(false);

			Subscription subscription = ((PasswordActivity) activity)
					.requestPasswordReset(account)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Object>() {

						@Override
						public void onNext(Object t) {
							dialog.dismiss();
							startCountdown();
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							activity.showToastById(R.string.blocklogin_networdk_error);
							dialog.dismiss();
						}
					});

			subscriptions.add(subscription);
		}
	}

	public static class SetPasswordFragment extends BaseFragment {

		private User user;

		public SetPasswordFragment() {
		}

		/**
		 * The User travels in the argument Bundle rather than a field, so it is still there when
		 * the framework re-creates the fragment with the empty constructor.
		 */
		public SetPasswordFragment(User user) {
			Bundle args = new Bundle();
			args.putSerializable("user", user);
			setArguments(args);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The verified user's token is placed in the session before any password is submitted;
			// passwdReset itself is given only the new password.
			user = (User) getArguments().getSerializable("user");
			if ((user != null) && !TextUtils.isEmpty(user.getToken())) {
				UserSession.getInstance().setToken(user.getToken());
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			setPageInfo("login", "setpassword");
			View v = inflater.inflate(R.layout.blocklogin_password_set,
					container, false);
			final EditText newPasswdEdit = (EditText) v
					.findViewById(R.id.newpasswd_edit);
			final EditText newPasswdRepeatEdit = (EditText) v
					.findViewById(R.id.newpasswd_repeat_edit);

			v.findViewById(R.id.newpasswd_submit_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String newPasswd = newPasswdEdit.getText()
									.toString().trim();
							String newPasswdRepeat = newPasswdRepeatEdit
									.getText().toString().trim();

							// Both fields are trimmed and each must be at least six characters, so
							// for example abc12 (five characters) is rejected before the two are
							// compared.
							if (newPasswd.length() < 6
									|| newPasswdRepeat.length() < 6) {
								activity.showToastById(R.string.blocklogin_password_forget_submit_newpwd_empty);
								return;
							}

							// compareTo is zero only for identical strings, so any difference,
							// including letter case, fails.
							if (newPasswd.compareTo(newPasswdRepeat) != 0) {
								activity.showToastById(R.string.blocklogin_password_forget_submit_repeat_diff);
								return;
							}

							resetPassword(newPasswd);
						}
					});
			return v;
		}

		private void resetPassword(String newPasswd) {
			final LoadingDialog dialog = LoadingDialog.create(activity);
			dialog.show();
			dialog.setCancelable(false);

			Subscription subscription = APIManager.Instance
					.getService(APIService.class, true)
					.passwdReset(newPasswd)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Object>() {

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// Every failure here gets the same toast, without inspecting the
							// error.
							activity.showToastById(R.string.blocklogin_password_forget_setnewpassword_failed);
							dialog.dismiss();
						}

						@Override
						public void onNext(Object t) {
							dialog.dismiss();

							// The login type is inferred from the user: a non-empty mobile number
							// means Mobile, otherwise Email, and this picks the tracking event
							// recorded by handleLoginSuccess.
							LoginType type = LoginType.Email;
							if (!TextUtils.isEmpty(user.getMobile())) {
								type = LoginType.Mobile;
							}
							((PasswordActivity) activity).handleLoginSuccess(
									user, type);
						}
					});
			subscriptions.add(subscription);
		}
	}

}
