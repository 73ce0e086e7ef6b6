/*
 * Checks that SyncManager sends each queued DirtyBody with its own HTTP method, URL and JSON body,
 * and deletes only the bodies the server accepted. The test signs in, stores three bodies in the
 * DirtyBody table, calls refresh and polls that table until only the refused body is left. It then
 * looks through the requests the server recorded under "sync" and finds each accepted body there
 * exactly once.
 */
package app.core;

import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @Test
    public void queuedBodiesGoOutByTheirMethodAndOnlyThoseAcceptedLeaveTheQueue() throws Exception {
        // Signs in through the login API against the test server and blocks until the user comes
        // back, because syncing needs a current user.
        User user = APIManager.Instance.getService(APIService.class, true)
                .signInEmailObservable("learner@example.com", "secret1").toBlocking().first();
        UserSession.getInstance().setCurrentUser(user);
        // the server refuses the first (no such course), takes the other two
        queue("c0", HttpMethod.POST, "user_courses", 0);
        queue("sync-l1", HttpMethod.PUT, "user_lessons/sync-l1", 80);
        queue("sync-a1", HttpMethod.POST, "user_act_dialogs/sync-a1", 70);

        SyncManager.getInstance().refresh();
        List<DirtyBody> left = queued();
        // refresh does not finish its work before it returns, so the table is polled every 50 ms,
        // up to 200 times (about 10 s), until at most one body is left.
        for (int i = 0; i < 200 && left.size() > 1; i++) {
            Thread.sleep(50);
            left = queued();
        }
        assertEquals(1, left.size());
        assertEquals("user_courses", left.get(0).getHttpUrl());
        assertSent("PUT", "user_lessons/sync-l1", 80);
        assertSent("POST", "user_act_dialogs/sync-a1", 70);
    }

    /**
     * Saves the body under its resource id, so each id has a single queued entry.
     */
    private static void queue(String id, HttpMethod method, String url, int score) throws Exception {
        DirtyBody body = new DirtyBody();
        body.setResourceId(id);
        body.setBody(new JSONObject().put("score", score));
        body.setHttpUrl(url);
        body.setHttpMethod(method);
        DatabaseHelper.getInstance().saveById(DirtyBodyDao.getInstance(), body, id);
    }

    private static List<DirtyBody> queued() {
        return DatabaseHelper.getInstance().query(DirtyBodyDao.getInstance(), null, null);
    }

    /**
     * Requires exactly one recorded request for the path, sent with the given method and carrying
     * the given score in its JSON body.
     */
    private static void assertSent(String method, String path, int score) throws Exception {
        int found = 0;
        for (StandInServer.Received received : TestApp.server().received("sync")) {
            if (received.path.equals(path)) {
                assertEquals(method, received.method);
                assertEquals(score, new JSONObject(received.text()).getInt("score"));
                found++;
            }
        }
        assertEquals(1, found);
    }
}
