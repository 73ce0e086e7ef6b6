/*
 * Entry screen that waits for app initialisation, then follows the current user and swaps the
 * content area between a login fragment and a course list fragment. onCreate either loads the user
 * at once or, after a 200 ms delay, runs an update check and the async init, then loads the user
 * once init emits on the main thread. Each user emission picks a page through showLoginPage or
 * showHomePage, and currentPage stops a page from being replaced by a new copy of itself.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.app.MyApplication;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;

import app.core.CourseListFragment;
import app.core.LoginFragment;
import app.core.ProgressManager;
import app.core.SyncManager;
import app.core.UpdateChecker;
import app.core.UserSession;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 主界面
 */
public class MainActivity extends SubscriptionBaseFragmentActivity {
    /**
     * Page now in content_layout: 0 none yet, 1 login, 2 course list. It is set only after the
     * replace has been committed.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // When init has already started, the welcome view is hidden here rather than on the first
        // user emission.
        if (MyApplication.getInstance().isInitStarted()) {
            currentActivity.findViewById(R.id.welcome_view).setVisibility(View.GONE);
            loadUser();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateChecker.checkUpdate(MyApplication.getInstance(), false);
                    // loadUser runs on each item initAsync emits, after it is moved to the main
                    // thread.
                    Subscription subscribe = MyApplication.getInstance().initAsync()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object ret) {
                                    loadUser();
                                }
                            });
                    subscriptions.add(subscribe);
                }
            }, 200);
        }
    }

    private void loadUser() {
        Subscription userSub = UserSession.getInstance().observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        currentActivity.findViewById(R.id.welcome_view).setVisibility(View.GONE);
                        // A user counts as signed in only when it is non-null and has a non-empty
                        // id. Progress and sync are refreshed on every signed-in emission, even
                        // when the home page is already showing.
                        if (user != null && !TextUtils.isEmpty(user.getId())) {
                            showHomePage();
                            ProgressManager.getInstance().refresh();
                            SyncManager.getInstance().refresh();
                        } else {
                            showLoginPage();
                        }
                    }
                });
        subscriptions.add(userSub);
    }

    public void showLoginPage() {
        if (currentPage == 1) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, new LoginFragment());
        // commitAllowingStateLoss lets the swap go through even when the user callback arrives
        // after the activity state was saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

        currentPage = 1;
    }

    public void showHomePage() {
        if (currentPage == 2) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, new CourseListFragment());
        fragmentTransaction.commitAllowingStateLoss();
        currentPage = 2;
    }
}
