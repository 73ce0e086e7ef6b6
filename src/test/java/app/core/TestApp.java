package app.core;

import android.content.BroadcastReceiver;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.liulishuo.babel.chinese.activity.MainActivity;
import com.liulishuo.babel.chinese.app.MyApplication;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.activity.LoginBlockBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;
import standin.StandInServer;

/**
 * The application of every Robolectric test (src/test/resources/robolectric.properties names it).
 * The stand-in server starts once per sandbox and its settings become system properties, so every
 * address the app reads from EnvironmentConfig is the server's. Robolectric makes a new Application
 * for each test but keeps the app's static singletons, so each start first ends what the previous
 * test's app left running and forgets its per-app state, then starts the real MyApplication and its
 * initAsync. Calling onCreate() again inside a test starts the app again on the same files,
 * preferences and database; launch() starts it as the launcher does, through MainActivity.
 */
public class TestApp extends MyApplication {

    private static StandInServer server;

    public static synchronized StandInServer server() {
        // Starts the server lazily, once per sandbox, since each sandbox has its own copy of this
        // static.
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The settings go into system properties so that EnvironmentConfig reads the server's
            // addresses.
            System.getProperties().putAll(server.settings());
        }
        return server;
    }

    // singletons that hold the previous app's context, files or state
    private static final Class<?>[] SINGLETONS = {
            DeviceInfo.class, NetworkMonitor.class, AuthErrorHandler.class, StoragePaths.class,
            SettingsCache.class, ImageLoaderHelper.class, UserSession.class, ThemeManager.class, CourseCache.class,
            CourseRepository.class, CacheUploader.class, OssClientProvider.class};

    // Robolectric keeps a sandbox, with its own classes and so its own server, for each graphics mode: each
    // test's new app points the addresses at the server of its sandbox, a restart in the test keeps them
    private boolean created;

    @Override
    public void onCreate() {
        // Only this Application's first onCreate points the addresses at its sandbox's server. A
        // restart in the test keeps them.
        if (!created) {
            created = true;
            System.getProperties().putAll(server().settings());
        }
        try {
            // Runs before super.onCreate so the singletons and receivers are rebuilt by the new
            // start, not kept from the last one.
            reset();
            forgetReceivers();
            set(MyApplication.class, this, "initStarted", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // When launching, MainActivity starts initAsync itself. Starting it here too would run it
        // twice.
        if (!launching) {
            start();
        }
    }

    // the manifest's receivers, registered before the first start
    private List<BroadcastReceiver> manifestReceivers;

    // the receivers the app registered before a restart went with its process; the manifest's stay
    private void forgetReceivers() {
        List<BroadcastReceiver> registered = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(this).getRegisteredReceivers()) {
            registered.add(wrapper.broadcastReceiver);
        }
        // The first call finds only the manifest's receivers, records them and has nothing to
        // unregister.
        if (manifestReceivers == null) {
            manifestReceivers = registered;
            return;
        }
        for (BroadcastReceiver receiver : registered) {
            if (!manifestReceivers.contains(receiver)) {
                unregisterReceiver(receiver);
            }
        }
    }

    // initAsync as MainActivity starts it: its first part is posted to the paused main looper, the
    // rest runs on its own thread; the looper is idled until both are done
    private void start() {
        // A copy-on-write list, because the results may arrive from initAsync's own thread while
        // this thread reads.
        final List<Object> done = new CopyOnWriteArrayList<Object>();
        initAsync().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                done.add(o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                done.add(e);
            }
        });
        // Waits at most 20 s. The looper is idled on each round so the part posted to it runs.
        long end = System.currentTimeMillis() + 20000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A timeout or an error as the first result both count as a failed start. The error, if
        // any, becomes the cause.
        if (done.isEmpty() || done.get(0) instanceof Throwable) {
            throw new IllegalStateException("the app did not start", done.isEmpty() ? null : (Throwable) done.get(0));
        }
    }

    private static boolean launching;

    /**
     * Starts the app again as the launcher does: MyApplication, then MainActivity, which starts
     * initAsync itself (after its 200 ms post: idle the main looper until the screen shows).
     */
    public static ActivityController<MainActivity> launch() {
        launching = true;
        try {
            // finally clears launching even if onCreate throws, so later starts call start()
            // again.
            RuntimeEnvironment.getApplication().onCreate();
        } finally {
            launching = false;
        }
        // setup() runs create, start and resume. MainActivity then starts initAsync after its
        // post.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void reset() throws Exception {
        // the analytics threads end as they would with their process
        UmsAgent ums = (UmsAgent) get(UmsAgent.class, null, "instance");
        // There is no analytics agent to stop when no earlier app made one.
        if (ums != null) {
            OnlineActionManager online = ums.getConfig();
            if (online != null) {
                set(OnlineActionManager.class, online, "connected", false);
                for (String task : new String[]{"configTask", "uploadTask", "heartBeatTask"}) {
                    Thread thread = (Thread) get(OnlineActionManager.class, online, task);
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            }
            ums.getHandler().getLooper().quit();
            Closeable writer = (Closeable) get(UmsAgent.class, ums, "writer");
            if (writer != null) {
                writer.close();
            }
        }
        // Closes the database helper so the next app opens the same file again.
        SQLiteOpenHelper database = (SQLiteOpenHelper) get(DatabaseHelper.class, DatabaseHelper.getInstance(), "helper");
        if (database != null) {
            database.close();
        }
        // the S3 client's threads end; an upload under way fails and its recording stays
        OssClientProvider oss = (OssClientProvider) get(OssClientProvider.class, null, "instance");
        if (oss != null && oss.getClient() != null) {
            oss.getClient().shutdownNow(true);
        }
        set(CacheUploader.class, null, "uploading", false);
        set(UmsAgent.class, null, "instance", null);
        set(UmsAgent.class, null, "initialized", false);
        set(UmsAgent.class, null, "isDisabled", false);
        ((SessionState) get(EventTracker.class, null, "session")).reset();

        // Nulls each instance field so that getInstance builds a new one for the new app.
        for (Class<?> singleton : SINGLETONS) {
            set(singleton, null, "instance", null);
        }
        // the sign-in screens and their listeners of the previous app
        LoginLauncher.userSubject = null;
        set(LoginBlockBaseActivity.class, null, "activityStack", null);
        // the API services hold the error handler they were built with
        ((Map<?, ?>) get(APIManager.class, APIManager.Instance, "serviceMap")).clear();
        set(BaseFragmentActivity.class, null, "sFirstResumed", false);
        set(BaseFragmentActivity.class, null, "sPendingClassName", "");
        set(BaseFragmentActivity.class, null, "sTopActivity", null);
        // Destroys the loader only when it was initialized, so the new app can initialize it
        // again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * With owner null this reads a static field.
     */
    private static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
