/*
 * Shows the login screen with two buttons that hand off to LoginLauncher, one to register and one
 * to log in, and sets the user each flow emits as the current user in UserSession.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.model.User;

import rx.Subscription;
import rx.functions.Action1;

public class LoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);
        setPageInfo("login", "login");

        view.findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the inherited subscriptions first means only the flow started by this
                // tap is tracked afterwards.
                subscriptions.clear();
                // The second argument is the only difference in how the two flows are started:
                // true here and false for login.
                Subscription subscription = LoginLauncher.startRegister(activity, true)
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                onRegistered(user);
                            }

                            public void onRegistered(User user) {
                                // The event is tracked only once a user is returned, not on the
                                // tap itself.
                                trackEvent("click_register");
                                UserSession.getInstance().setCurrentUser(user);
                            }
                        });
                subscriptions.add(subscription);
            }
        });
        view.findViewById(R.id.log_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same ordering as the sign-up button: earlier tracked flows are cleared before
                // the new login flow is subscribed and added.
                subscriptions.clear();
                Subscription subscription = LoginLauncher.startLogin(activity, false)
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                onLoggedIn(user);
                            }

                            public void onLoggedIn(User user) {
                                trackEvent("click_login");
                                UserSession.getInstance().setCurrentUser(user);
                            }
                        });
                subscriptions.add(subscription);
            }
        });

        return view;
    }
}
