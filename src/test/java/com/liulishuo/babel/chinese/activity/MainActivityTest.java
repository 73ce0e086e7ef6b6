/*
 * Robolectric tests start the app as the launcher does, through TestApp.launch. They cover the
 * welcome then login pages on a first start, a signed-in start that refreshes progress and sends
 * the queued DirtyBody records, a session the server refuses leading back to login, leftover FLAC
 * recordings uploaded only on Wi-Fi, and an update check that shows nothing. Tests that need an
 * account call signUp themselves; the others start signed out. Results are read back from the
 * local repository, CourseCache and the requests TestApp.server() recorded. The helpers at the end
 * look these up by kind ("sync" for queued bodies, "s3" for uploads) and by path.
 */
package com.liulishuo.babel.chinese.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.StartApp;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import app.core.CacheUploader;
import app.core.CourseCache;
import app.core.CourseListFragment;
import app.core.DatabaseHelper;
import app.core.DirtyBodyDao;
import app.core.LoginFragment;
import app.core.OssClientProvider;
import app.core.StoragePaths;
import app.core.TestApp;
import app.core.UserCourseRepository;
import app.core.UserSession;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the launcher starts it (TestApp.launch: MyApplication, then MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheWelcomeThenTheLoginPageAndAfterSignInTheHomeList() throws Exception {
        // The welcome view shows right after launch and is gone once the login page is up.
        MainActivity main = TestApp.launch().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.welcome_view).getVisibility());

        StartApp.awaitPage(main, LoginFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.welcome_view).getVisibility());
        // Signs in with an account the server already knows.
        StartApp.signIn(main, "learner@example.com", "secret1");
        ListView list = (ListView) StartApp.awaitPage(main, CourseListFragment.class).findViewById(R.id.course_list);
        // Both courses are listed, in server order.
        assertEquals(2, list.getCount());
        assertEquals("问候", ((Course) list.getItemAtPosition(0)).getTitle());
        assertEquals("数字", ((Course) list.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void laterStartGoesStraightHomeRefreshesTheProgressAndSendsTheQueue() throws Exception {
        // A new account, so the server has no progress for it.
        signUp();
        // The first start reaches the home list and syncs the still empty progress.
        StartApp.awaitPage(TestApp.launch().get(), CourseListFragment.class);
        // meanwhile: a passed quiz kept offline, which reaches the server before the progress is read back
        DirtyBody body = new DirtyBody();
        body.setResourceId("n1-dialog");
        body.setBody(new JSONObject().put("courseId", "numbers").put("unitId", "numbers-u1")
                .put("lessonId", "numbers-l1").put("score", 90).put("playedAt", 1));
        body.setHttpUrl("user_activities/n1-dialog");
        body.setHttpMethod(HttpMethod.PUT);
        DatabaseHelper.getInstance().saveById(DirtyBodyDao.getInstance(), body, "n1-dialog");

        // The second start must send the queue before reading progress back, or the finished count
        // below would be 0.
        StartApp.awaitPage(TestApp.launch().get(), CourseListFragment.class);
        // Polls up to 200 times at 50 ms, about 10 s, until the course is stored and cached and
        // the PUT is received.
        for (int i = 0; i < 200 && !(stored("numbers") && cached("numbers") && sent("user_activities/n1-dialog")); i++) {
            Thread.sleep(50);
        }
        assertTrue(stored("numbers"));
        assertTrue(cached("numbers"));
        // One finished lesson: the server counted the queued activity and the start read that
        // back.
        assertEquals(1, CourseCache.getInstance().getUserCourse("numbers").getFinishedLessonsCount());
        assertTrue(sent("user_activities/n1-dialog"));
        // Each queued body is removed once sent.
        assertEquals(0, DatabaseHelper.getInstance().query(DirtyBodyDao.getInstance(), null, null).size());
    }

    @Test
    public void aRefusedSessionLeadsBackToTheLoginPageWithTheLogoutMessage() throws Exception {
        signUp();
        MainActivity main = TestApp.launch().get();
        StartApp.awaitPage(main, CourseListFragment.class);
        // the session ends on the server; the next call the user makes is refused
        APIManager.Instance.getService(APIService.class, true).signOutObservable().toBlocking().first();
        ((ListView) main.findViewById(R.id.course_list)).performItemClick(null, 0, 0);
        // The units screen's request for the course is refused by the server.
        UnitActivity unit = Robolectric.buildActivity(UnitActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The refusal brings MainActivity back to the login page, closes the units screen, clears
        // the user id and shows the logout toast.
        StartApp.awaitPage(main, LoginFragment.class);
        assertTrue(unit.isFinishing());
        assertEquals("", UserSession.getInstance().getCurrentUser().getId());
        assertEquals(main.getString(R.string.userlogout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingsLeftAreUploadedAtStartOnWifiAndRemovedButKeptOnMobile() throws Exception {
        // The bytes start with the FLAC stream marker followed by a few data bytes; the upload
        // must arrive byte for byte.
        byte[] flac = {'f', 'L', 'a', 'C', 1, 2, 3};
        File recording = new File(StoragePaths.getInstance().getTempDir(), "cache-s1.flac");
        FileOutputStream out = new FileOutputStream(recording);
        out.write(flac);
        out.close();

        // a start on the mobile network (Robolectric's default) keeps the recording
        StartApp.awaitPage(TestApp.launch().get(), LoginFragment.class);
        // CacheUploader's pass over the folder (and an upload it would start) has ended
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(CacheUploader.class.getName() + "$")) {
                thread.join(10000);
            }
        }
        assertTrue(recording.exists());
        // Uploads are recorded under the bucket name followed by the file name.
        String path = OssClientProvider.getInstance().getBucket() + "/cache-s1.flac";
        assertNull(uploaded(path));

        // a start on Wi-Fi sends it to the bucket and removes it from the folder
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network for the next start.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartApp.awaitPage(TestApp.launch().get(), LoginFragment.class);
        // Polls up to 10 s for the file to be removed after upload.
        for (int i = 0; i < 200 && recording.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(recording.exists());
        // The server received exactly the bytes written.
        assertArrayEquals(flac, uploaded(path).body);
    }

    @Test
    public void theUpdateCheckAtStartIsSilent() throws Exception {
        // Cleared first, so a listener found later must have been set by this start.
        UmengUpdateAgent.setUpdateListener(null);
        StartApp.awaitPage(TestApp.launch().get(), LoginFragment.class);
        // Runs anything the update check posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the private static updateListener field through reflection.
        Field listener = UmengUpdateAgent.class.getDeclaredField("updateListener");
        listener.setAccessible(true);
        assertNotNull(listener.get(null));
        // No toast and no dialog: the check told the user nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * System.nanoTime() in the address makes each account new on the server.
     */
    private static void signUp() {
        User user = APIManager.Instance.getService(APIService.class, true)
                .signUpObservable("start" + System.nanoTime() + "@example.com", "Start", "secret1", "male", "")
                .toBlocking().first();
        UserSession.getInstance().setCurrentUser(user);
    }

    /**
     * True only if exactly one user course is stored locally and it has this id.
     */
    private static boolean stored(String courseId) {
        List<UserCourse> stored = UserCourseRepository.getInstance().getLocalUserCourses().toBlocking().first();
        return stored.size() == 1 && courseId.equals(stored.get(0).getCourseId());
    }

    /**
     * Same test against CourseCache: exactly one cached user course with this id.
     */
    private static boolean cached(String courseId) {
        List<UserCourse> cached = CourseCache.getInstance().getUserCourses();
        return cached.size() == 1 && courseId.equals(cached.get(0).getCourseId());
    }

    private static boolean sent(String path) {
        return find("sync", path) != null;
    }

    private static StandInServer.Received uploaded(String path) {
        return find("s3", path);
    }

    /**
     * Returns the first request of this kind whose path matches, or null if none.
     */
    private static StandInServer.Received find(String kind, String path) {
        for (StandInServer.Received received : TestApp.server().received(kind)) {
            if (received.path.equals(path)) {
                return received;
            }
        }
        return null;
    }
}
