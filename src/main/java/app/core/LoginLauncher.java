/*
 * Opens the login or registration screen and gives callers a shared stream on which a signed-in
 * User can arrive. Both launch methods start an activity and then return the same lazily created
 * PublishSubject. Every subscriber from either flow therefore sees each User pushed into it, and
 * only Users pushed after it subscribed.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.activity.LoginActivity;
import com.liulishuo.block.login.activity.RegisterActivity;
import com.liulishuo.block.login.api.APIService;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LoginLauncher {

    /**
     * Package-private and never reset here, so one subject serves all login and register calls.
     */
    static PublishSubject<User> userSubject;

    public static Observable<User> startLogin(Context context ,boolean isSnsOnly) {
        Intent intent = new Intent(context, LoginActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putBoolean("extrakey_sns",isSnsOnly);
        intent.putExtras(bundle);

        context.startActivity(intent);
        return getUserSubject();
    }
    public static Observable<User> startRegister(Context context, boolean isEmailOnly) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        bundle.putBoolean("extrakey_email", isEmailOnly);
        intent.putExtras(bundle);

        context.startActivity(intent);
        return getUserSubject();
    }
    public static Observable<Object> signOut(){

        return APIManager.Instance.getService(APIService.class).signOutObservable();
    }

    public static PublishSubject<User> getUserSubject() {
        if (userSubject == null) {
            userSubject = PublishSubject.create();
        }
        return userSubject;

    }

}
