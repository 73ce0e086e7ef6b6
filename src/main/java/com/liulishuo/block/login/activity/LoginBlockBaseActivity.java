package com.liulishuo.block.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.login.model.LoginType;

import java.util.ArrayList;
import java.util.List;

import app.core.EventTracker;
import app.core.LoginLauncher;
import app.core.UserSession;

public abstract class LoginBlockBaseActivity extends
		SubscriptionBaseFragmentActivity {

	// Open login-flow activities, all finished after a successful login
	static List<Activity> activityStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivity(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeActivity(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	static void addActivity(Activity activity) {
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

	protected void handleLoginSuccess(
			com.liulishuo.block.cms.model.User user, LoginType type) {

		try {

			if (UserSession.getInstance().isUserChanged(user)) {
				EventTracker.onUserChanged(activity, user.getId());
			}
			EventTracker.setUserId(activity, user.getId());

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

			EventTracker.trackEvent(activity, event);
		} catch (Exception e) {
			e.printStackTrace();
		}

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

		LoginLauncher.getUserSubject().onNext(user);
	}
}
