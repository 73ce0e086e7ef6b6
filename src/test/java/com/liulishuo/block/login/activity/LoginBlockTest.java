/*
 * Runs the app's sign-in, sign-up and password-reset flows end to end, with setup reaching the
 * login page before each test. Each flow types into fields, clicks, and then calls settle(), which
 * waits until the loading dialog shown during a server call is gone. The results are read back
 * from UserSession, toasts, and what the server recorded: uploads and the mails carrying codes.
 * Screens are recreated partway through the code-based flows to check that they keep their step
 * and user across a configuration change. Accounts made here use the run stamp in their names, so
 * repeated tests do not meet already-taken accounts.
 */
package com.liulishuo.block.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.liulishuo.babel.chinese.StartApp;
import com.liulishuo.babel.chinese.activity.MainActivity;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.R;
import com.liulishuo.block.login.api.APIService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.core.LoginFragment;
import app.core.LoginLauncher;
import app.core.RegisterEmailFragment;
import app.core.TestApp;
import app.core.UserSession;
import rx.functions.Action1;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in, sign-up and password-reset screens, driven by hand against the stand-in server from the
 * login page MainActivity shows while nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBlockTest {

    /**
     * Fixed image bytes used as both the picked and the cropped picture, then compared byte for
     * byte with what the server received.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /**
     * One server for the whole run, shared through TestApp, so accounts, uploads and mails from
     * earlier tests are still there.
     */
    private final StandInServer server = TestApp.server();
    // new accounts: the server keeps them for the whole run
    private final long run = System.nanoTime();
    private MainActivity host;

    @Before
    public void launch() throws InterruptedException {
        // Waits until MainActivity shows its login page, since the buttons clicked in each test
        // live there.
        host = TestApp.launch().get();
        StartApp.awaitPage(host, LoginFragment.class);
    }

    @Test
    public void signInRefusesBadInputBeforeAnyCallAndAWrongPassword() throws Exception {
        click(host, R.id.log_in_btn);
        LoginActivity login = next(host, LoginActivity.class);

        signIn(login, "", "secret1");
        assertToast(R.string.blocklogin_login_submit_error_account_empty);
        signIn(login, "learner", "secret1");
        assertToast(R.string.blocklogin_login_submit_error_account_format);
        signIn(login, "learner@example.com", "");
        assertToast(R.string.blocklogin_login_submit_error_passwd);
        // No dialog has shown yet, so none of the three refused inputs reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        signIn(login, "13800138000", "wrong-password");
        assertToast(R.string.blocklogin_login_falied);
        // A failed sign-in leaves the session's user with an empty id.
        assertEquals("", UserSession.getInstance().getCurrentUser().getId());

        signIn(login, "13800138000", "secret1");
        assertEquals("1001", UserSession.getInstance().getCurrentUser().getId());
        assertTrue(login.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithEmailUploadsTheAvatarAndRefusesATakenEmail() throws Exception {
        click(host, R.id.sign_up_btn);
        RegisterActivity register = next(host, RegisterActivity.class);
        RegisterEmailFragment form = (RegisterEmailFragment) register.getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);

        // the gallery hands back a picture, the crop writes where it is told: the test plays the system
        click(register, R.id.avatar_group);
        File picked = new File(register.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        // Delivers the picked file as the form's pick result; the form then starts the crop, whose
        // output URI says where the cropped picture must be written.
        form.onActivityResult(11002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(register).getNextStartedActivityForResult().intent;
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
        // The crop result carries no data, so the form must read the picture from the file written
        // above.
        form.onActivityResult(11003, Activity.RESULT_OK, null);

        // This email was already taken on the server, so the sign-up is refused and nobody is
        // signed in.
        signUp(register, "Another", "learner@example.com", "secret2");
        assertToast(R.string.blocklogin_register_email_exist_failed);
        assertEquals("", UserSession.getInstance().getCurrentUser().getId());

        String email = "newbie" + run + "@example.com";
        signUp(register, "Newbie", email, "secret2");
        User user = UserSession.getInstance().getCurrentUser();
        assertEquals(email, user.getLogin());
        // The newest upload the server received must hold the picture, and the user's avatar must
        // be the URL built from that upload's path.
        StandInServer.Received upload = server.received("qiniu").get(server.received("qiniu").size() - 1);
        assertArrayEquals(PNG, upload.body);
        assertEquals(server.getBaseUrl() + "/qiniu/" + upload.path, user.getAvatar());
    }

    @Test
    public void signUpWithAMobileNumberTakesTheSentCode() throws Exception {
        final List<User> signedIn = new ArrayList<User>();
        // Collects every user published on sign-in, since this flow is checked through the subject
        // rather than the session.
        LoginLauncher.getUserSubject().subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                signedIn.add(user);
            }
        });
        // Builds a number that is unique for this run: "139" followed by run mod 100000000 padded
        // to 8 digits, so run 1234567890123 gives 13967890123.
        String mobile = String.format("139%08d", run % 100000000L);
        // Keeps the controller so that recreate() can simulate turning the device on the same
        // screen.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = screen.get();
        type(register, R.id.phone_edit, mobile);
        click(register, R.id.submit_btn);
        settle();
        // turned on the code page, it still takes the code sent to the number
        register = screen.recreate().get();

        enterCode(register, "12345");
        // A wrong code gets a toast carrying the server's error code, and the flow stays on the
        // code step.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("errorCode:10004"));
        enterCode(register, codeSentTo(mobile));
        // turned, the page comes back with the user the code gave
        register = screen.recreate().get();

        // A mobile sign-up hides the email field, so signUp passes an empty email.
        assertEquals(View.GONE, register.findViewById(R.id.email_layout).getVisibility());
        signUp(register, "Mobile user", "", "secret3");
        assertEquals(mobile, signedIn.get(0).getMobile());
        assertEquals("Mobile user", signedIn.get(0).getNick());
        // Signing in by mobile with the chosen password must return the same user id the sign-up
        // published.
        User again = api().signInMobileObservable(mobile, "secret3").toBlocking().first();
        assertEquals(signedIn.get(0).getId(), again.getId());
    }

    @Test
    public void aForgottenPasswordIsResetByTheSentCodeAndSignsIn() throws Exception {
        String email = "forgetful" + run + "@example.com";
        // The account is created directly through the API, so this test does not depend on the
        // sign-up screens.
        api().signUpObservable(email, "Forgetful", "oldpass1", "male", "").toBlocking().first();
        click(host, R.id.log_in_btn);
        LoginActivity login = next(host, LoginActivity.class);
        click(login, R.id.forgetpwd_text);
        // Keeps the controller for the recreations below, which the reset flow must survive.
        ActivityController<PasswordActivity> screen = started(login, PasswordActivity.class);
        PasswordActivity password = screen.get();

        type(password, R.id.account_edit, email);
        click(password, R.id.submit_btn);
        settle();
        password = screen.recreate().get();
        enterCode(password, codeSentTo(email));
        // turned, the page comes back with the user the code gave
        password = screen.recreate().get();

        setPassword(password, "new1", "new1");
        // A four-character password is refused with this toast.
        assertToast(R.string.blocklogin_password_forget_submit_newpwd_empty);
        setPassword(password, "newpass1", "newpass2");
        assertToast(R.string.blocklogin_password_forget_submit_repeat_diff);
        setPassword(password, "newpass1", "newpass1");
        String id = UserSession.getInstance().getCurrentUser().getId();
        assertEquals(email, UserSession.getInstance().getCurrentUser().getLogin());
        assertTrue(password.isFinishing());

        // signed out, MainActivity shows the login page again
        UserSession.getInstance().setCurrentUser(null);
        StartApp.awaitPage(host, LoginFragment.class);
        click(host, R.id.log_in_btn);
        signIn(next(host, LoginActivity.class), email, "newpass1");
        // Signing in with the new password gives the same id, so the reset changed this account
        // and did not make a new one.
        assertEquals(id, UserSession.getInstance().getCurrentUser().getId());
    }

    private static APIService api() {
        // The API service used for direct calls, kept separate from the screens under test.
        return APIManager.Instance.getService(APIService.class, true);
    }

    private String codeSentTo(String account) {
        // The newest mail must be addressed to the account, so a code meant for another test is
        // never used.
        List<StandInServer.Mail> mails = server.mails();
        StandInServer.Mail mail = mails.get(mails.size() - 1);
        assertEquals(account, mail.to);
        return mail.code;
    }

    // the screen the last one started, as the system would open it
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /**
     * Returns the controller instead of the activity when the caller needs to recreate the screen
     * later.
     */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void signIn(Activity login, String account, String password) throws InterruptedException {
        type(login, R.id.account_edit, account);
        type(login, R.id.passwd_edit, password);
        click(login, R.id.submit_btn);
        settle();
    }

    private static void signUp(Activity register, String nick, String email, String password) throws InterruptedException {
        type(register, R.id.nickname_edit, nick);
        type(register, R.id.account_edit, email);
        type(register, R.id.passwd_edit, password);
        // Picks a gender before submitting.
        click(register, R.id.female_layout);
        click(register, R.id.submit_btn);
        settle();
    }

    private static void enterCode(Activity activity, String code) throws InterruptedException {
        type(activity, R.id.checkcode_edit, code);
        click(activity, R.id.checkcode_submit_btn);
        settle();
    }

    private static void setPassword(Activity activity, String password, String repeated) throws InterruptedException {
        type(activity, R.id.newpasswd_edit, password);
        type(activity, R.id.newpasswd_repeat_edit, repeated);
        click(activity, R.id.newpasswd_submit_btn);
        settle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void assertToast(int id) {
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    // a server call shows a loading dialog until its answer is handled on the main thread
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles once first, so a refused input that never shows a dialog returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 10 seconds while the latest dialog is still showing; when time runs out
        // it just returns, and the caller's assertions then fail.
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
