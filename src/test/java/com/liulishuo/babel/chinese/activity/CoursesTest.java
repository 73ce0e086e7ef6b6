/*
 * Robolectric tests drive the course screens end to end against the server from TestApp.server():
 * the signed-in home list on MainActivity, a course's UnitActivity, and a unit's LessonActivity,
 * up to the intents these start for the classroom and the quiz preview. Before each test, signUp
 * signs in a fresh account. After each test, online() restores the server settings that offline()
 * overrides. The helpers chain: home() launches and waits for the course list, lessons() clicks
 * through it to the first unit and returns the LessonActivity intent, and cover() taps buttons in
 * the lesson cover flow. Background work is awaited with bounded loops that sleep and idle the
 * main looper, most of them for up to 500 rounds of 10 ms.
 */
package com.liulishuo.babel.chinese.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.StartApp;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.babel.chinese.widget.coverflow.FancyCoverFlow;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.core.CourseCache;
import app.core.CourseListFragment;
import app.core.DialogBuilder;
import app.core.LessonManager;
import app.core.StoragePaths;
import app.core.CourseRepository;
import app.core.TestApp;
import app.core.UserCourseRepository;
import app.core.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course screens against the stand-in server: the home list (MainActivity, signed in), a course's
 * units, a unit's lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Helpers idle this looper while they poll, so callbacks that background work posts to the
     * main thread get to run.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * Set by each home() call to the controller of the last launched MainActivity; the lessons
     * test pauses and resumes it to come back to the home list.
     */
    private ActivityController<MainActivity> main;

    // a new account for each test: the server keeps its progress for the whole run
    @Before
    public void signUp() {
        // Blocks on the login service's sign-up; System.nanoTime() in the address makes the
        // account new, so no server progress from an earlier test is visible.
        UserSession.getInstance().setCurrentUser(APIManager.Instance.getService(
                com.liulishuo.block.login.api.APIService.class)
                .signUpObservable("learner" + System.nanoTime() + "@example.com", "Learner", "secret1", "male", "")
                .toBlocking().first());
    }

    /**
     * Each test's end, whether or not it went offline.
     */
    @After
    public void online() {
        // Copies the test server's settings back into the system properties, undoing the base URLs
        // that offline() replaced.
        System.getProperties().putAll(TestApp.server().settings());
    }

    /**
     * Progress posted before the first start must reach local storage on that start, and a second
     * start must work from the database alone.
     */
    @Test
    public void homeListSyncsOnceThenShowsTheStoredCourses() throws Exception {
        // progress the server holds for the user
        APIManager.Instance.getService(APIService.class, true).postUserCourseObservable("numbers").toBlocking().first();
        // home() returns only once the course list page is shown, so the first sync has finished
        // by here.
        MainActivity home = home();
        assertEquals("问候", courseTitle(home, 0));
        // Both courses the server lists were written to the local repository.
        assertEquals(2, CourseRepository.getInstance().getLocalCourses().toBlocking().first().size());
        // The user course posted above is the first one stored.
        assertEquals("numbers", UserCourseRepository.getInstance().getLocalUserCourses().toBlocking().first().get(0).getCourseId());
        home.findViewById(R.id.setting_btn).performClick();
        // getNextStartedActivity consumes the queued intent, so later checks see only newer
        // starts.
        assertEquals(MainSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the next start: the server is out of reach, the list comes from the database
        offline();
        MainActivity again = home();
        assertEquals("问候", courseTitle(again, 0));
        // With the server unreachable, the row count can only come from the stored courses.
        assertEquals(2, list(again).getAdapter().getCount());
        // Row 1 is the numbers course, and its progress text comes from the stored user course.
        assertEquals("0/1", ((TextView) list(again).getAdapter().getView(1, null, list(again))
                .findViewById(R.id.course_progress_text)).getText().toString());
        // An offline start still loads the stored user course into the cache.
        assertTrue(CourseCache.getInstance().getUserCourse("numbers") != null);
    }

    /**
     * Each failed sync shows a dialog; on the third failure its yes button changes from Exit to
     * Sign out.
     */
    @Test
    public void failedSyncOffersRetryAndAfterThreeFailuresSignOut() throws Exception {
        offline();
        // Launch with the server unreachable, so the first sync fails.
        TestApp.launch();
        // Gives the launch 200 ms of looper time for that first attempt to fail and post its
        // dialog.
        looper.idleFor(Duration.ofMillis(200));
        // Failures one and two: yes reads Exit, and cancel dismisses the dialog and retries.
        for (int failures = 1; failures < 3; failures++) {
            assertEquals("Exit", button(syncFailed(), R.id.dialog_yes));
            click(syncFailed(), R.id.dialog_cancel);
        }
        // the third failure: sign out, exit or retry
        assertEquals("Sign out", button(syncFailed(), R.id.dialog_yes));
        // Signing out runs in the background, so the loop below waits up to about 5 s for the user
        // id to clear.
        click(syncFailed(), R.id.dialog_yes);
        for (int i = 0; i < 500 && !"".equals(UserSession.getInstance().getCurrentUser().getId()); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        assertEquals("", UserSession.getInstance().getCurrentUser().getId());
    }

    /**
     * lessons() already checks the lock state of both units; this test checks what opening the
     * course stored.
     */
    @Test
    public void courseUnitsAreFetchedAndStoredAndOnlyOpenUnitsOpen() throws Exception {
        Intent lessons = lessons();
        // The unit carried to LessonActivity is the unlocked first unit.
        assertEquals("greetings-u1", ((Unit) lessons.getSerializableExtra("unit")).getId());
        // the course's detail and the user's course, from the server and stored
        assertEquals(2, LessonManager.getInstance().loadLessons("greetings-u1").size());
        // The server now holds a user course for greetings, created while the course was opened.
        assertEquals("greetings", APIManager.Instance.getService(APIService.class, true)
                .getUserCourseObservable("greetings").toBlocking().first().getCourseId());
        UserCourse stored = UserCourseRepository.getInstance().getLocalUserCourses().toBlocking().first().get(0);
        assertEquals("greetings", stored.getCourseId());
        // what the server answered is not posted again
        assertFalse(stored.isNeedUpdate());
    }

    /**
     * A UnitActivity destroyed while its sync is still running must not fill its list.
     */
    @Test
    public void unitsScreenLeftDuringItsSyncIsNotUpdated() throws Exception {
        MainActivity home = home();
        list(home).performItemClick(null, 0, 0);
        // Only created, not started or resumed. The wait below does not idle the looper, so a
        // result posted to the main thread stays queued.
        ActivityController<UnitActivity> units = Robolectric.buildActivity(UnitActivity.class, next(home)).create();
        // the sync has merged what the server answered; the screen is closed before the answer reaches it
        for (int i = 0; i < 500 && CourseCache.getInstance().getUserCourse("greetings") == null; i++) {
            Thread.sleep(10);
        }
        units.destroy();
        // Runs what the sync posted, now after the destroy.
        looper.idle();
        assertEquals(null, ((ListView) units.get().findViewById(R.id.unit_list)).getAdapter());
    }

    /**
     * Native graphics mode gives real layout bounds, which cover() needs to hit-test the cover
     * flow's buttons.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lessonsDownloadOneOrAllAndStartTheClassroomOrTheQuiz() throws Exception {
        Intent intent = lessons();
        LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        View download = lessons.findViewById(R.id.download_group);
        // Visible because no lesson of the unit is downloaded yet.
        assertEquals(View.VISIBLE, download.getVisibility());
        // START on a lesson that is not downloaded downloads it first; the toast confirms it, and
        // then the classroom starts.
        cover(lessons, 0, R.id.lesson_start_btn);
        assertEquals("DownLoad Success", toast());
        Intent classroom = next(lessons);
        assertEquals(ActActivity.class.getName(), classroom.getComponent().getClassName());
        Lesson lesson = (Lesson) classroom.getSerializableExtra("lesson");
        // Fills the lesson's acts from what was downloaded; four of them, starting with Teaching.
        LessonManager.getInstance().fillActs(lesson);
        assertEquals(4, lesson.getActList().size());
        assertEquals(ActType.Teaching, lesson.getActList().get(0).getActType());
        // the classroom, once it reaches the dialogue, hands on to the quiz preview, which enables QUIZ
        CourseCache.getInstance().getUserLesson(lesson.getId()).setClassroomFinished(true);
        cover(lessons, 0, R.id.lesson_quiz_btn);
        Intent quiz = next(lessons);
        assertEquals(QuizPreviewActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz preview gets the lesson's dialogue act, which has two sentences.
        assertEquals(2, ((ActDialog) quiz.getSerializableExtra("dialogue")).getSentenceList().size());

        // download all, with the second lesson's package missing: it says so and leaves no folder
        Unit unit = (Unit) intent.getSerializableExtra("unit");
        Lesson second = unit.getLessons().get(1);
        String packageUrl = second.getPackageUrl();
        // Points the second lesson at a package the server does not have, so download-all fails on
        // it.
        second.setPackageUrl(TestApp.server().getBaseUrl() + "/lessons/missing.zip");
        download.performClick();
        assertEquals("DownLoad Failed", toast());
        // getLessonDir() is the parent folder of each lesson's download folder.
        File folder = new File(StoragePaths.getInstance().getLessonDir());
        // onError comes before the download's thread removes what it left
        for (int i = 0; i < 500 && folder.list().length > 1; i++) {
            Thread.sleep(10);
        }
        // Only the first lesson's folder remains.
        assertEquals(Arrays.asList("greetings-l1"), Arrays.asList(folder.list()));

        // With the real URL back, a second download-all succeeds, and the download group hides
        // once every lesson is present.
        second.setPackageUrl(packageUrl);
        download.performClick();
        for (int i = 0; i < 500 && download.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        assertEquals(View.INVISIBLE, download.getVisibility());
        assertTrue(LessonManager.getInstance().isDownloaded(unit.getLessons()));

        // back on the home list: the course the units screen updated is replaced, not added; continue-learning
        // shows the unit of the lesson last started
        MainActivity home = main.pause().resume().get();
        // Still two rows: the updated course replaced its old entry instead of being added again.
        assertEquals(2, list(home).getAdapter().getCount());
        TextView continueLearn = (TextView) home.findViewById(R.id.course_unit_text);
        // Continue-learning shows the unit of the lesson started last, prefixed with its number.
        assertEquals("Unit 1 " + unit.getTitle(), continueLearn.getText().toString());
        home.findViewById(R.id.continue_learn_view).performClick();
        // Tapping it opens that course's units screen.
        assertEquals("greetings", next(home).getStringExtra("courseId"));
    }

    // home list, course, first unit: the Intent that opens its lessons
    private Intent lessons() throws InterruptedException {
        MainActivity home = home();
        list(home).performItemClick(null, 0, 0);
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class, next(home)).setup().get();
        ListView unitList = (ListView) units.findViewById(R.id.unit_list);
        // The unit list's adapter is set only after the course sync; poll up to 5 s.
        for (int i = 0; i < 500 && unitList.getAdapter() == null; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        assertEquals(2, unitList.getAdapter().getCount());
        // Lock icon hidden on unit 0 and shown on unit 1.
        assertEquals(View.GONE, unitList.getAdapter().getView(0, null, unitList).findViewById(R.id.unit_lock_image).getVisibility());
        assertEquals(View.VISIBLE, unitList.getAdapter().getView(1, null, unitList).findViewById(R.id.unit_lock_image).getVisibility());
        // A tap on the locked unit starts nothing, so next() returns null.
        unitList.performItemClick(null, 1, 1);
        assertEquals(null, next(units));
        unitList.performItemClick(null, 0, 0);
        Intent lessons = next(units);
        assertEquals(LessonActivity.class.getName(), lessons.getComponent().getClassName());
        return lessons;
    }

    // taps a button of the cover the laid-out cover flow shows at the position, once it lies whole on the screen
    private void cover(LessonActivity lessons, int position, int id) {
        // Lets pending layout passes run before the views are read.
        looper.idle();
        FancyCoverFlow coverFlow = (FancyCoverFlow) lessons.findViewById(R.id.coverflow);
        // The cover flow only holds children for visible positions, so the adapter position is
        // offset by the first visible one.
        View button = coverFlow.getChildAt(position - coverFlow.getFirstVisiblePosition()).findViewById(id);
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible.
        assertTrue(button.getGlobalVisibleRect(visible));
        DisplayMetrics screen = lessons.getResources().getDisplayMetrics();
        assertTrue(visible.toString(), new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(visible));
        // Visible height and width equal the full size only when nothing is clipped.
        assertEquals(button.getHeight(), visible.height());
        assertEquals(button.getWidth(), visible.width());
        assertTrue(button.getHeight() + " px", button.getHeight() >= button.getMinimumHeight());
        // A DOWN then an UP at the button's center goes through the decor view's touch dispatch,
        // as a finger would, instead of calling performClick directly.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(0, 0, action, visible.exactCenterX(), visible.exactCenterY(), 0);
            lessons.getWindow().getDecorView().dispatchTouchEvent(touch);
            // Returns the obtained event to the MotionEvent pool.
            touch.recycle();
        }
        looper.idle();
    }

    /**
     * Polls up to 5 s for a toast. The reset makes the next call wait for a new toast instead of
     * returning this one again.
     */
    private String toast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * Null when the activity started nothing since the last call.
     */
    private static Intent next(BaseFragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The latest dialog that is a PopupDialog, after checking it is shown and carries the
     * sync-failed message. It waits up to about 5 s.
     */
    private Dialog syncFailed() throws InterruptedException {
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof DialogBuilder.PopupDialog); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_failed),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    private static String button(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Polls until a dialog other than this one becomes the latest. After 100 rounds of 100 ms of
     * looper time it returns anyway.
     */
    private void click(Dialog dialog, int button) throws InterruptedException {
        dialog.findViewById(button).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == dialog; i++) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    // the app started as the launcher does, with the user signed in: the home list with its courses
    private MainActivity home() throws InterruptedException {
        // The controller is kept in main so a test can pause and resume the home screen later.
        main = TestApp.launch();
        StartApp.awaitPage(main.get(), CourseListFragment.class);
        return main.get();
    }

    /**
     * The home screen's course list view.
     */
    private static ListView list(BaseFragmentActivity home) {
        return (ListView) home.findViewById(R.id.course_list);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading on-screen children, so it works
     * whether or not the row is laid out.
     */
    private static String courseTitle(BaseFragmentActivity home, int position) {
        View row = list(home).getAdapter().getView(position, null, list(home));
        return ((TextView) row.findViewById(R.id.course_title_text)).getText().toString();
    }

    /**
     * Sets both the debug and the release base URL to local port 1, so the API is unreachable
     * whichever one is read. online() puts them back.
     */
    private static void offline() {
        System.setProperty("engzo.base.url.debug", "http://127.0.0.1:1/api");
        System.setProperty("engzo.base.url.release", "http://127.0.0.1:1/api");
    }
}
