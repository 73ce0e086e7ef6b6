/*
 * Base for the login screens, keeping a static list of open login activities so that a successful
 * login can close them all at once. Each instance adds itself in onCreate and removes itself in
 * onDestroy. handleLoginSuccess records tracking events, finishes and clears every listed
 * activity, then pushes the User to LoginLauncher's subject.
 */
package com.liulishuo.block.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;
import com.liulishuo.block.login.model.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.EventTracker;
import app.core.LoginLauncher;
import app.core.UmsAgent;
import app.core.UserSession;

import rx.Observable;

public abstract class LoginBlockBaseActivity extends
		SubscriptionBaseFragmentActivity {

	// Open login-flow activities, all finished after a successful login
	static List<Activity> activityStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivity(currentActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeActivity(currentActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any fullscreen flag each time a login screen returns to the foreground.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	static void addActivity(Activity activity) {
		// The list is created lazily on the first add and is then shared by every subclass
		// instance.
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.add(activity);
	}

	static void removeActivity(Activity activity) {
		if (activityStack != null && activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}

	// 手机号也用这个请求：注册时由它发送验证码
	public Observable<Object> requestPasswordReset(String account) {
		return APIManager.Instance.getService(APIService.class, true)
				.passwdResetRequestByEmail(account);
	}

	protected void handleLoginSuccess(
			User user, LoginType type) {

		try {

			// The login event is sent only when the session reports a different user, while the
			// analytics user id is set on every success.
			if (UserSession.getInstance().isUserChanged(user)) {
				EventTracker.onUserLogin(currentActivity, user.getId());
			}
			UmsAgent.getInstance().setUserId(user.getId());

			String event = "";

			if (type == LoginType.Weibo) {
				event = "login_success_with_weibo";
			} else if (type == LoginType.QQ) {
				event = "login_success_with_qqspace";
			} else if (type == LoginType.Douban) {
				event = "login_success_with_douban";
			} else if (type == LoginType.Renren) {
				event = "login_success_with_renren";
			} else if (type == LoginType.Email) {
				event = "login_success_with_email";
			} else if (type == LoginType.Mobile) {
				event = "login_success_with_phone";
			}

			EventTracker.onAction(currentActivity, event, new HashMap<String, String>());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tracking failures are caught above so they cannot stop the screens from closing;
		// clearing afterwards leaves nothing for later onDestroy calls to remove.
		if (activityStack != null) {
			for (Activity activity : activityStack) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activityStack.clear();
		}

		// Listeners on the user subject are notified last, after the login screens have been asked
		// to finish.
		LoginLauncher.getUserSubject().onNext(user);
	}
}
