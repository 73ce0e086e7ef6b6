/*
 * Drives the event tracker end to end: a settings screen is opened with Robolectric and events are
 * tracked on it. The test then polls the test server's "ums" requests until the event shows up in
 * a batch. The cases cover a page view and an action sharing one session id, and events kept in
 * the app's files while the endpoint refuses connections, then sent after a later start. They also
 * cover a session lasting across pages opened 20 seconds apart, and the config fetch once the
 * screen is back on after a connectivity broadcast received with it off.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.liulishuo.babel.chinese.activity.MainSettingActivity;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private static final String UMS_CONFIG_URL = "engzo.ums.url.release";

    // opens the settings page (module settings, page setting1), taps on it, and goes on using it until
    // a batch (50 KB, or 90 s) is complete
    private static void usePage(String click) {
        // setup() takes the activity through its start-up lifecycle before any event is tracked.
        BaseFragmentActivity page = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        page.trackEvent(click, new KeyValueParam("course_id", "c1"));
        // A 1000-character filler; 60 scroll events of it add up to about 60 KB, past the 50 KB
        // batch size named above, so a batch completes without waiting 90 s.
        String filler = new String(new char[1000]).replace('\0', 'x');
        for (int i = 0; i < 60; i++) {
            page.trackEvent("scroll", new KeyValueParam("filler", filler));
        }
    }

    @Test
    public void pageViewAndActionReachTheUmsEndpoint() throws Exception {
        usePage("click_home");

        JSONObject click = awaitEvent("click_home");
        assertEquals("c1", click.getString("course_id"));
        // the page view of the same session
        JSONObject view = findEvent("client_wakeup", click.getString("session_id"));
        assertEquals("setting1", view.getString("page_name"));
        assertEquals("settings", view.getString("category"));
    }

    @Test
    public void eventsAreKeptWhileTheServerIsDownAndSentOnALaterStart() throws Exception {
        String configUrl = System.getProperty(UMS_CONFIG_URL);
        // Port 1 on localhost refuses connections, so the config fetch fails; the original value
        // is put back in finally.
        System.setProperty(UMS_CONFIG_URL, "http://127.0.0.1:1/ums/config");
        try {
            RuntimeEnvironment.getApplication().onCreate();
            usePage("click_offline");
            File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ums");
            // Polls up to 100 times, 100 ms apart (10 s), until the ums folder in the files dir
            // holds a file; list() is null while the folder does not exist.
            for (int i = 0; i < 100 && (kept.list() == null || kept.list().length == 0); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, kept.list().length);
        } finally {
            System.setProperty(UMS_CONFIG_URL, configUrl);
        }
        // Nothing for this action reached the server; after a restart with the working URL and a
        // new page, the kept batch must be sent.
        assertNull(findEvent("click_offline", null));

        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(MainSettingActivity.class).setup();

        awaitEvent("click_offline");
    }

    @Test
    public void theSessionGoesOnWhileTheUserMovesOnToAnotherPageWithinHalfAMinute() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ums_session_id_savetime", 0);
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(MainSettingActivity.class).setup();
            // Runs the tracker's handler queue so the session save time is written before it is
            // moved back.
            shadowOf(UmsAgent.getInstance().getHandler().getLooper()).idle();
            // the next page is opened 20 s later
            saved.edit().putLong("session_save_time", saved.getLong("session_save_time", 0) - 20000).commit();
        }
        usePage("click_later");

        JSONObject click = awaitEvent("click_later");
        // The click must share its session with a client_wakeup: moving the save time back 20 s
        // each round keeps every gap under half a minute.
        assertNotNull(findEvent("client_wakeup", click.getString("session_id")));
    }

    @Test
    public void theConfigIsFetchedOnceTheAppIsBackAfterTheNetworkCameWithTheScreenOff() throws Exception {
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsScreenOn(false);
        // the network comes back while the screen is off; the config thread it starts ends at once
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the main looper and the tracker's handler looper are run so the broadcast and
        // whatever it posts are handled.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(UmsAgent.getInstance().getHandler().getLooper()).idle();
        // Waits up to 10 s for each ConfigInfoTask thread, so the one the broadcast started has
        // ended before the screen comes back on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof OnlineActionManager.ConfigInfoTask) {
                thread.join(10000);
            }
        }
        shadowOf(power).setIsScreenOn(true);
        // With the screen on again, the tracked click must still reach the server.
        usePage("click_back");

        awaitEvent("click_back");
    }

    private static JSONObject awaitEvent(String action) throws Exception {
        // Polls up to 200 times, 100 ms apart, giving the event 20 s to arrive before failing.
        for (int i = 0; i < 200; i++) {
            JSONObject event = findEvent(action, null);
            if (event != null) {
                return event;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action + " reached the server");
    }

    // the action's event (of the session, if given) the server received
    private static JSONObject findEvent(String action, String session) throws Exception {
        // Each received request body is JSON with a batch_data array whose entries hold a payload;
        // a null session matches any session, and the first match in arrival order is returned.
        for (StandInServer.Received batch : TestApp.server().received("ums")) {
            JSONArray events = new JSONObject(batch.text()).getJSONArray("batch_data");
            for (int i = 0; i < events.length(); i++) {
                JSONObject payload = events.getJSONObject(i).getJSONObject("payload");
                if (action.equals(payload.optString("action"))
                        && (session == null || session.equals(payload.optString("session_id")))) {
                    return payload;
                }
            }
        }
        return null;
    }
}
