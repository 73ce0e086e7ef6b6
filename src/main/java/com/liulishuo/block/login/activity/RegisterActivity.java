/*
 * Runs account sign-up as one activity that shows a single page at a time in content_layout and
 * swaps pages as requests succeed. On the phone path, PhoneRegisterFragment checks the number and
 * sends a password-reset request for it. On success, showFragment(2, mobile) opens
 * PasswordResetFragment, and its code check returns a User that showFragment(3, user) hands to
 * MobileInfoFragment to finish the profile and log in as LoginType.Mobile. On the email path,
 * EmailSignUpFragment creates the account, sets the session token and may upload an avatar before
 * logging in as LoginType.Email. The fragments reach the host by casting the inherited activity to
 * RegisterActivity or LoginBlockBaseActivity, so they must be hosted there; each adds its request
 * Subscription to the inherited subscriptions collection.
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
import app.core.DeviceInfo;
import app.core.ErrorResponse;
import app.core.LoadingDialog;
import app.core.RegisterEmailFragment;
import app.core.SettingsCache;
import app.core.UploadHelper;
import app.core.UserSession;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterActivity extends LoginBlockBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocklogin_register);
        // The header's listener closes the activity through the inherited currentActivity
        // reference, which ends the flow whichever page is showing.
        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setOnListener(new HeadView.OnHeadListener() {
            @Override
            public void onClick(View view) {
                currentActivity.finish();
            }
        });
        // re-created (rotation, restore): the fragment shown comes back by itself
        if(savedInstanceState != null){
            return;
        }
        // The boolean extra picks the first page: true opens email sign-up, while false or a
        // missing extra (default false) opens phone registration.
        boolean openMail = getIntent().getBooleanExtra("extrakey_email", false);
        if(openMail){
            showEmailFragment();
        }else {
            showFragment(1, null);
        }
    }

    /**
     * replace() leaves only one page in content_layout, and with no addToBackStack the system back
     * key does not step back through earlier pages.
     */
    private void showEmailFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_layout, new EmailSignUpFragment());
        transaction.commit();
    }

    /**
     * pageID picks the page and how params is cast: 1 ignores params, 2 needs the mobile String,
     * and any other value needs a User. For example, showFragment(3, user) from the code check
     * falls into the default branch. A params of the wrong type throws ClassCastException at the
     * cast.
     */
    private void showFragment(int pageID, Object params){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        switch (pageID){
            case 1://手机注册
                transaction.replace(R.id.content_layout, new PhoneRegisterFragment());
                break;
            case 2: //帐号密码重置
                transaction.replace(R.id.content_layout, new PasswordResetFragment((String)params));
                break;
            default: //手机用户信息
                User user = (User)params;
                transaction.replace(R.id.content_layout, new MobileInfoFragment(user));
                break;
        }
        transaction.commit();
    }


    /**
     * 手机注册
     */

    public static class PhoneRegisterFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            setPageInfo("login", "signup");

            View view = inflater.inflate(R.layout.blocklogin_register_phone, container, false);
            view.findViewById(R.id.email_btn).setOnClickListener(emailClickListener);
            final EditText phoneEdit = (EditText)view.findViewById(R.id.phone_edit);
            // The input is trimmed before validation, so " 13800000000 " is checked as
            // "13800000000".
            view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mobile = phoneEdit.getText().toString().trim();
                    requestPasswordReset(mobile);
                }
            });
            return view;
        }

        /**
         * The field is initialised at construction, before onCreateView wires it to email_btn; it
         * can call the private showEmailFragment because it is nested in RegisterActivity.
         */
        private View.OnClickListener emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegisterActivity)activity).showEmailFragment();
            }
        };

        //该处使用重置密码请求来做注册检测
        private void requestPasswordReset(final String mobile){
            // An invalid number shows a toast and returns before any dialog or request is made.
            AccountValidator validator = AccountValidator.getInstance();
            if(!validator.isMobile(mobile)){
                activity.showToastById(R.string.blocklogin_register_error_mobile);
                return;
            }

            // The dialog is made non-cancelable, so the user cannot dismiss it while the request
            // runs; onError or onNext dismisses it.
            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
            loadingDialog.setCancelable(false);

            // The request goes through passwdResetRequestByEmail with the mobile string; only its
            // success or failure is used, not the returned object.
            APIService service = APIManager.Instance.getService(APIService.class, true);
            Subscription subscription = service.passwdResetRequestByEmail(mobile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every failure, including a server rejection, shows the same generic
                            // network-error toast.
                            activity.showToastById(R.string.blocklogin_networdk_error);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object obj) {
                            // On success, the trimmed mobile is passed as params for page 2, the
                            // code-entry page.
                            loadingDialog.dismiss();

                            ((RegisterActivity)activity).showFragment(2, mobile);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * RegisterEmailFragment supplies the form fields and the email layout; this subclass adds the
     * checks and the sign-up request.
     */
    public static class EmailSignUpFragment extends RegisterEmailFragment{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            setPageInfo("login", "signup_mail");
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * The checks run in this order: gender, nick length, email format, password. The first
         * failure shows its toast and returns. For example, a nick of "abc" has length 3 and stops
         * at the nick check before the email is looked at.
         */
        @Override
        protected void onRegisterSubmit() {
            if(TextUtils.isEmpty(form.gender)){
                activity.showToastById(R.string.blocklogin_submit_error_gender);
                return;
            }
            if(form.nick.length() < 4){
                activity.showToastById(R.string.blocklogin_submit_error_nick);
                return;
            }
            if(!AccountValidator.getInstance().isEmail(form.email)){
                activity.showToastById(R.string.blocklogin_submit_error_email);
                return;
            }
            // An empty password or one under 6 characters fails: "12345" is rejected and "123456"
            // passes.
            if(TextUtils.isEmpty(form.password) || form.password.length() < 6){
                activity.showToastById(R.string.blocklogin_submit_error_passwd);
                return;
            }

            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();

            APIService service = APIManager.Instance.getService(APIService.class, true);
            // form.avatar goes into the sign-up as it stands; a picked local image is only
            // uploaded inside the flatMap, after the account exists.
            Subscription subscription = service.signUpObservable(form.email, form.nick, form.password, form.gender, form.avatar)
                    .flatMap(new Func1<User, Observable<User>>() {
                        @Override
                        public Observable<User> call(User user) {
                            // The new account's token is stored in UserSession before the avatar
                            // upload and the avatar update call.
                            UserSession.getInstance().setToken(user.getToken());
                            // Upload only when a local image was picked and no remote avatar URL
                            // is set; if a remote URL exists, it was already sent with the
                            // sign-up.
                            if(!TextUtils.isEmpty(form.localAvatarPath) && TextUtils.isEmpty(form.avatar)){
                                //上传头像
                                String avatarKey = String.format("%s_%d.jpg",
                                        DeviceInfo.getInstance().getDeviceId(), System.currentTimeMillis());
                                // The key joins the device id and the current millis; device "abc"
                                // at 12345 ms gives "abc_12345.jpg". upload() returns a boolean,
                                // and false leaves the user's avatar unchanged without failing the
                                // sign-up.
                                boolean ret = UploadHelper.upload(activity, form.localAvatarPath, avatarKey,
                                        SettingsCache.getInstance().getValue("bucketname_attach"), false);
                                if(ret){
                                    String avatar = String.format("http://%s/%s", SettingsCache.getInstance().getValue("bucketdomain_attach"), avatarKey);
                                    user.setAvatar(avatar);
                                    try{
                                        // Any exception here is printed and swallowed, so the
                                        // sign-up still succeeds and the emitted user keeps the
                                        // new avatar URL.
                                        APIService service = APIManager.Instance.getService(APIService.class, true);
                                        service.updateUserAvatar(user.getId(), user.getAvatar());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The possibly updated user is re-emitted so that the subscriber below
                            // gets it.
                            return Observable.just(user);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onNext(User user) {
                            handleUser(user);
                        }

                        @Override
                        public void onCompleted() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            // Errors that are not a RetrofitError, such as one raised inside the
                            // flatMap, get the generic network toast.
                            if(!(e instanceof RetrofitError)){
                                activity.showToastById(R.string.blocklogin_networdk_error);
                                return;
                            }
                            MyRetrofitError error = MyRetrofitError.buildMyRetrofitError(e);
                            // A missing parsed error or detail is treated as a network failure.
                            if(error == null || error.getDetail() == null) {
                                activity.showToastById(R.string.blocklogin_networdk_error);
                            } else {
                                // Server code 10005 means the email is already registered; any
                                // other server code shows the email-format toast.
                                if(error.getDetail().getErrorCode() == 10005){
                                    //email exists
                                    activity.showToastById(R.string.blocklogin_register_email_exist_failed);
                                }else {
                                    activity.showToastById(R.string.blocklogin_register_email_format_failed);
                                }
                            }
                        }

                        // A helper inside the subscriber, not an override; it dismisses the dialog
                        // and passes the user on to the shared login-success handling.
                        public void handleUser(User user) {
                            loadingDialog.dismiss();
                            ((LoginBlockBaseActivity)activity).handleLoginSuccess(user, LoginType.Email);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Last page of the phone path: it completes the profile of the user returned by the code check
     * and reuses the email form with the email part hidden.
     */
    public static class MobileInfoFragment extends RegisterEmailFragment{

        private User user;
        /**
         * The no-arg constructor lets the platform re-create the fragment; the user then comes
         * back from the saved arguments in onCreate.
         */
        public MobileInfoFragment(){}
        /**
         * The user goes into the arguments Bundle, not straight into the field, so it outlives
         * re-creation; putSerializable needs User to be Serializable.
         */
        public MobileInfoFragment(User user){
            Bundle args = new Bundle();
            args.putSerializable("user", user);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reading the user back on every create covers both first creation and re-creation
            // through the no-arg constructor.
            user = (User) getArguments().getSerializable("user");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            setPageInfo("login", "mobile_info");

            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Runs after the parent has built the view, so the email section exists when it is
            // hidden.
            hideEmailLayout();
            return view;
        }

        /**
         * The same checks as email sign-up, without the email check, since the account is
         * identified by the user id.
         */
        @Override
        protected void onRegisterSubmit() {
            if(TextUtils.isEmpty(form.gender)){
                activity.showToastById(R.string.blocklogin_submit_error_gender);
                return;
            }
            if(form.nick.length() < 4){
                activity.showToastById(R.string.blocklogin_submit_error_nick);
                return;
            }

            if(TextUtils.isEmpty(form.password) || form.password.length() < 6){
                activity.showToastById(R.string.blocklogin_submit_error_passwd);
                return;
            }

            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
            // The avatar step runs first and emits a URL, either newly uploaded or the user's
            // existing one, and that URL is then sent with nick, password and gender for this user
            // id.
            Subscription subscription = uploadAvatar()
                    .flatMap(new Func1<String, Observable<User>>() {
                        @Override
                        public Observable<User> call(String avatarUrl) {
                            // Only the local copy is updated here; the User passed to onNext is
                            // the one the update call returns.
                            user.setAvatar(avatarUrl);
                            APIService service = APIManager.Instance.getService(APIService.class, true);
                            return service.updateUserCompleteObservable(user.getId(), form.nick, form.password,
                                    form.gender, avatarUrl);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onNext(User user) {
                            handleUser(user);
                        }

                        @Override
                        public void onCompleted() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            // Non-Retrofit errors get the generic toast; Retrofit errors try to
                            // show the server's own code and message.
                            if(!(e instanceof RetrofitError)){
                                activity.showToastById(R.string.blocklogin_networdk_error);
                                return;
                            }
                            try{
                                // With code 400 and message "bad", the toast reads "errorCode:400,
                                // msg:bad". A body that cannot be parsed, or is null, throws and
                                // ends in the catch, which shows the generic toast.
                                ErrorResponse errBody = (ErrorResponse) ((RetrofitError)e).getBodyAs(ErrorResponse.class);//转换有问题，按照正常情况抛出
                                String errMsg = String.format("errorCode:%d, msg:%s", errBody.getErrorCode(), errBody.getError());
                                activity.showToastDefault(errMsg);
                                return;
                            }catch (Exception ex){
                                activity.showToastById(R.string.blocklogin_networdk_error);
                            }
                        }

                        public void handleUser(User user) {
                            loadingDialog.dismiss();
                            ((LoginBlockBaseActivity)activity).handleLoginSuccess(user, LoginType.Mobile);
                        }
                    });
            subscriptions.add(subscription);
        }

        /**
         * Sets the session token from this user first, so the upload and the following update run
         * under that account.
         */
        private Observable<String> uploadAvatar(){
            UserSession.getInstance().setToken(user.getToken());
            if(!TextUtils.isEmpty(form.localAvatarPath) && TextUtils.isEmpty(form.avatar)){
                //上传头像
                String avatarKey = String.format("%s_%d.jpg",
                        DeviceInfo.getInstance().getDeviceId(), System.currentTimeMillis());
                // This path is taken only when a local image exists and no remote avatar URL is
                // set; the key has the same device-id-plus-millis form as in email sign-up.
                return UploadHelper.uploadObservable(activity, form.localAvatarPath, avatarKey,
                        SettingsCache.getInstance().getValue("bucketname_attach"), false);
            }
            // Without a new image, the user's current avatar passes through unchanged and may be
            // null.
            return Observable.just(user.getAvatar());
        }
    }

    /**
     * Code-entry page of the phone path; the CheckCodeFragment base calls onSubmit and onResend
     * with the account given to the constructor.
     */
    public static class PasswordResetFragment extends CheckCodeFragment{
        public PasswordResetFragment(){}
        public PasswordResetFragment(String account) {
            super(account);
        }

        /**
         * A passed check emits the account's User, which moves the flow on to profile completion.
         */
        @Override
        protected void onSubmit(final String mobile, String code) {
            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
            loadingDialog.setCancelable(false);

            APIService service = APIManager.Instance.getService(APIService.class, true);
            Subscription subscription = service.passwdResetCheck(mobile, code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only RetrofitErrors produce a toast; any other error just closes the
                            // dialog.
                            if(e instanceof RetrofitError){
                                try{
                                    ErrorResponse errBody = (ErrorResponse) ((RetrofitError)e).getBodyAs(ErrorResponse.class);//转换有问题，按照正常情况抛出
                                    // A null body is thrown on purpose, so it reaches the catch
                                    // and shows the generic network toast.
                                    if(errBody == null){
                                        throw new Exception("netword error");
                                    }
                                    String errMsg = String.format("errorCode:%d, msg:%s", errBody.getErrorCode(), errBody.getError());
                                    activity.showToastDefault(errMsg);
                                }catch (Exception ex){
                                    activity.showToastById(R.string.blocklogin_networdk_error);
                                }
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object user) {
                            handleUser((User) user);
                        }

                        // Page 3 is not a named case, so showFragment's default branch opens
                        // MobileInfoFragment with this user.
                        public void handleUser(User user) {
                            loadingDialog.dismiss();
                            ((RegisterActivity)activity).showFragment(3, user);
                        }
                    });
            subscriptions.add(subscription);
        }

        /**
         * Resending goes through the host activity's requestPasswordReset, not the request in
         * PhoneRegisterFragment.
         */
        @Override
        protected void onResend(String mobile) {
            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            Subscription subscription = ((LoginBlockBaseActivity)activity).requestPasswordReset(mobile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if(e instanceof RetrofitError){
                                try{
                                    // A null body here throws on getErrorCode and ends in the same
                                    // catch, so it too shows the generic toast.
                                    ErrorResponse errBody = (ErrorResponse) ((RetrofitError)e).getBodyAs(ErrorResponse.class);//转换有问题，按照正常情况抛出
                                    String errMsg = String.format("errorCode:%d, msg:%s", errBody.getErrorCode(), errBody.getError());
                                    activity.showToastDefault(errMsg);
                                }catch (Exception ex){
                                    activity.showToastById(R.string.blocklogin_networdk_error);
                                }
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object o) {
                            loadingDialog.dismiss();
                            // The countdown starts only after a resend succeeds; on failure, the
                            // dialog closes without starting it.
                            startCountdown();
                        }
                    });

            subscriptions.add(subscription);
        }
    }
}
