package com.liulishuo.babel.chinese;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.activity.MainActivity;
import com.liulishuo.babel.chinese.app.MyApplication;
import com.liulishuo.block.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.core.CourseListFragment;
import app.core.LoginFragment;
import app.core.TestApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server with its data, then the real app as the launcher
 * starts it (MyApplication, then MainActivity); prints the texts the screen shows and writes a
 * screenshot to target/start/. Given -Daccount= and -Dpassword=, it signs in through the login page
 * and shows the home list. Run only by name (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity starts the app, so it is in place when the app starts.
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        // TestApp.server() must run first: it puts the server's addresses into system properties
        // before MainActivity reads them.
        System.out.println("stand-in server: " + TestApp.server().getBaseUrl());
        // The application is MyApplication, not TestApp, so nothing is reset and initAsync runs
        // only through MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitPage(main, LoginFragment.class);
        show(main, "login");

        String account = System.getProperty("account");
        if (account != null) {
            // A missing password is sent as "".
            signIn(main, account, System.getProperty("password", ""));
            awaitPage(main, CourseListFragment.class);
            show(main, "home");
        }
    }

    /**
     * Lets MainActivity start the app (its 200 ms post, then initAsync) and waits until it shows the
     * page in its content_layout (the home list: with its courses).
     */
    public static View awaitPage(MainActivity main, Class<? extends Fragment> page) throws InterruptedException {
        // Runs MainActivity's 200 ms post, which starts the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
            // For the home list, the page counts only once it lists at least one course.
            if (page.isInstance(shown) && shown.getView() != null
                    && (page != CourseListFragment.class || listed(shown.getView()))) {
                return shown.getView();
            }
            Thread.sleep(10);
        }
        // Reached only after 20 s without the page.
        throw new AssertionError("no " + page.getSimpleName() + " on the screen");
    }

    private static boolean listed(View home) {
        return ((ListView) home.findViewById(R.id.course_list)).getCount() > 0;
    }

    /** Taps "Sign in" on the login page and signs in on the page it opens, as a user would. */
    public static void signIn(MainActivity main, String account, String password) throws InterruptedException {
        main.findViewById(R.id.log_in_btn).performClick();
        // The click only records the intent, so the test builds LoginActivity itself from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.passwd_edit)).setText(password);
        login.findViewById(R.id.submit_btn).performClick();
        long end = System.currentTimeMillis() + 20000;
        // Signing in ends with the login activity finishing itself; waits at most 20 s.
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("signed in as " + account, true, login.isFinishing());
    }

    // the texts of the screen's visible views, in their order, and the screenshot
    private static void show(MainActivity main, String name) throws Exception {
        View screen = main.getWindow().getDecorView();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out at the display size, since nothing else lays out the window before
        // it is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        System.out.println("== " + name + " page");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        // Creates target/start/ if it does not exist.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
