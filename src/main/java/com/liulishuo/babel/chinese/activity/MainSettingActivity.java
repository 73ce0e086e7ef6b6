/*
 * Settings screen built on the shared settings activity. It adds a block with the current user's
 * nick and login and a log-out button, and fills in the base class hooks for colour, about,
 * reminder and cache clearing. Each hook logs a tracking event before it acts. Log-out signs out
 * on the io scheduler and handles the result on the main thread, then clears the local user and
 * closes the screen.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.uicontrol.widget.CustomFontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.core.FileUtils;
import app.core.LoadingDialog;
import app.core.LoginLauncher;
import app.core.StoragePaths;
import app.core.UserSession;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 配置页
 */
public class MainSettingActivity extends com.liulishuo.block.config.activity.MainSettingActivity {
    private CustomFontTextView userNameText;
    private CustomFontTextView userIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModuleAndPage("settings", "setting1");

        ViewGroup mRoot = (ViewGroup) findViewById(R.id.config_setting_root);
        // inflate does not attach the view because attachToRoot is false; mRoot only supplies
        // layout params, and addView places the view.
        View view = LayoutInflater.from(currentActivity).inflate(R.layout.setting_userinfo, mRoot, false);
        addView(view);

        view.findViewById(R.id.login_out_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_log_out");
                logout();
            }
        });
        userNameText = (CustomFontTextView) findViewById(R.id.user_name_text);
        // getCurrentUser() is used without a null check, so this screen needs a signed-in user.
        // The id line reads "ID:abc" for the login abc.
        userNameText.setText(UserSession.getInstance().getCurrentUser().getNick());

        userIdText = (CustomFontTextView) findViewById(R.id.user_id_text);
        userIdText.setText(String.format("ID:%s", UserSession.getInstance().getCurrentUser().getLogin()));
    }

    @Override
    protected void openColor() {
        trackEvent("click_set_color");
        launchActivityClearTop(ColorActivity.class);
    }

    @Override
    protected void openAbout() {
        trackEvent("click_about");
        launchActivityClearTop(AboutActivity.class);
    }

    @Override
    protected void openReminder() {
        trackEvent("click_enter_reminder");
        launchActivityClearTop(ReminderActivity.class);
    }

    // 清除缓存：下载的课程包和图片缓存
    @Override
    protected void clearCache() {
        // Clears the downloaded lesson directory, then the in-memory and on-disk image caches. The
        // done toast is shown unconditionally afterwards.
        FileUtils.delete(StoragePaths.getInstance().getLessonDir());
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        showToastById(R.string.config_clean_done);
    }

    private void logout() {
        // The dialog stays up until the sign-out callback dismisses it.
        final LoadingDialog dialog = LoadingDialog.create(currentActivity);
        dialog.show();
        // onNext and onError both clear the local user, dismiss the dialog and finish, so a failed
        // remote sign-out still logs the user out on this device. The teardown is in onNext and
        // not onCompleted, so it runs only once signOut emits an item.
        Subscription logoutSub = LoginLauncher.signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UserSession.getInstance().setCurrentUser(null);
                        dialog.dismiss();
                        currentActivity.finish();
                    }

                    @Override
                    public void onNext(Object ret) {
                        UserSession.getInstance().setCurrentUser(null);
                        dialog.dismiss();
                        currentActivity.finish();
                    }
                });
        subscriptions.add(logoutSub);
    }

}
