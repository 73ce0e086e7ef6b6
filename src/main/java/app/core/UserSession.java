/*
 * Holds the signed-in user for the whole process. The user is loaded from stored app objects on
 * first access and published to observers on every change. Every change also saves the user and
 * passes its token to DeviceInfo. Because the BehaviorSubject starts with the loaded user, a new
 * subscriber gets the current user first.
 */
package app.core;

import android.text.TextUtils;

import com.liulishuo.block.cms.model.User;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * 当前登录用户：未登录时是一个空的User（id为空）。
 * 用户保存在preferences里，重启后仍然登录；其token由DeviceInfo的extraParam随每个API请求发出。
 */
public class UserSession {

    private static final String KEY_USER = "engzo.user";
    private static final String KEY_LAST_USER_ID = "engzo.user.last_id";

    private static UserSession instance;

    private User currentUser;
    private BehaviorSubject<User> userSubject;

    private UserSession() {
        currentUser = AppContext.getInstance().getObject(KEY_USER, User.class);
        if (currentUser == null) {
            currentUser = new User();
        }
        // Also done at construction, so a login restored from storage applies its token without a
        // setCurrentUser call.
        DeviceInfo.getInstance().setExtraParam(currentUser.getToken());
        userSubject = BehaviorSubject.create(currentUser);
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * null 表示退出登录：清空用户的学习记录（数据库与内存中的）
     */
    public void setCurrentUser(User user) {
        if (user == null) {
            user = new User();
            LessonDatabaseSchema.getInstance().clearUserTables();
            CourseCache.getInstance().clearCache();
        } else if (!TextUtils.isEmpty(user.getId())) {
            // Sign-out leaves this value alone, so isUserChanged still compares against the last
            // real login. commit writes synchronously.
            AppContext.getInstance().getPreferences().edit().putString(KEY_LAST_USER_ID, user.getId()).commit();
        }
        currentUser = user;
        AppContext.getInstance().setObject(KEY_USER, user);
        setToken(user.getToken());
        // Emitted last, after the user is stored and its token set, so observers never see a
        // half-updated session.
        userSubject.onNext(user);
    }

    public Observable<User> observeUser() {
        return userSubject;
    }

    /**
     * 是否与本机上次登录的用户不同
     */
    public boolean isUserChanged(User user) {
        // The user's id must not be null. Before any login the stored id defaults to the empty
        // string, so any real id counts as changed.
        return !user.getId().equals(AppContext.getInstance().getPreferences().getString(KEY_LAST_USER_ID, ""));
    }

    public void setToken(String token) {
        DeviceInfo.getInstance().setExtraParam(token);
    }
}
