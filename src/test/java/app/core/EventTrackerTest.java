package app.core;

import android.content.Intent;
import android.os.Bundle;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private static final String UMS_CONFIG_URL = "engzo.ums.url.release";

    public static class PageActivity extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setModuleAndPage("framework", getIntent().getStringExtra("page"));
        }
    }

    // opens a page, taps on it, and goes on using it until a batch (50 KB, or 90 s) is complete
    private static void usePage(String page) {
        BaseFragmentActivity activity = Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("page", page)).setup().get();
        activity.trackEvent("click_" + page, new KeyValueParam("course_id", "c1"));
        String filler = new String(new char[1000]).replace('\0', 'x');
        for (int i = 0; i < 60; i++) {
            activity.trackEvent("scroll", new KeyValueParam("filler", filler));
        }
    }

    @Test
    public void pageViewAndActionReachTheUmsEndpoint() throws Exception {
        usePage("home");

        JSONObject view = awaitEvent("home", "client_wakeup");
        assertEquals("framework", view.getString("category"));
        JSONObject click = awaitEvent("home", "click_home");
        assertEquals("c1", click.getString("course_id"));
    }

    @Test
    public void eventsAreKeptWhileTheServerIsDownAndSentOnALaterStart() throws Exception {
        String configUrl = System.getProperty(UMS_CONFIG_URL);
        StandInServer down = StandInServer.start();
        down.stop();
        System.setProperty(UMS_CONFIG_URL, down.getBaseUrl() + "/ums/config");
        try {
            RuntimeEnvironment.getApplication().onCreate();
            usePage("offline");
            File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ums");
            for (int i = 0; i < 100 && (kept.list() == null || kept.list().length == 0); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, kept.list().length);
        } finally {
            System.setProperty(UMS_CONFIG_URL, configUrl);
        }
        assertNull(findEvent("offline", "click_offline"));

        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(PageActivity.class, new Intent().putExtra("page", "back")).setup();

        awaitEvent("offline", "click_offline");
    }

    private static JSONObject awaitEvent(String page, String action) throws Exception {
        for (int i = 0; i < 200; i++) {
            JSONObject event = findEvent(page, action);
            if (event != null) {
                return event;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action + " on " + page + " reached the server");
    }

    private static JSONObject findEvent(String page, String action) throws Exception {
        for (StandInServer.Received batch : TestApp.server().received("ums")) {
            JSONArray events = new JSONObject(batch.text()).getJSONArray("batch_data");
            for (int i = 0; i < events.length(); i++) {
                JSONObject payload = events.getJSONObject(i).getJSONObject("payload");
                if (page.equals(payload.optString("page_name")) && action.equals(payload.optString("action"))) {
                    return payload;
                }
            }
        }
        return null;
    }
}
