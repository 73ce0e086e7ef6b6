/*
 * Checks the shared APIManager against the test server: what every call carries in its query, one
 * service per endpoint, and reporting of 401s to AuthErrorHandler. DeviceInfo's extra parameter
 * holds the token, and whether it is empty decides if a 401 is reported.
 */
package com.liulishuo.block.llsframe.api;

import com.liulishuo.block.cms.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.core.AuthErrorHandler;
import app.core.DeviceInfo;
import app.core.TestApp;
import retrofit.RetrofitError;
import retrofit.mime.TypedString;
import rx.observers.TestSubscriber;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {

    /**
     * Both services come from the same APIManager singleton, so they share its device and token
     * settings.
     */
    private final com.liulishuo.block.login.api.APIService login =
            APIManager.Instance.getService(com.liulishuo.block.login.api.APIService.class);
    private final com.liulishuo.block.cms.api.APIService cms =
            APIManager.Instance.getService(com.liulishuo.block.cms.api.APIService.class);

    @Test
    public void callCarriesTheDeviceAndToken() {
        // A real sign-in gives a token the server knows; putting it in DeviceInfo makes later
        // calls carry it.
        User user = login.signInEmailObservable("learner@example.com", "secret1").toBlocking().first();
        DeviceInfo.getInstance().setExtraParam(user.getToken());

        cms.putBody("user_lessons/l1", new TypedString("{}"));

        // The server keeps requests per channel; the newest "sync" entry is the putBody call
        // above.
        List<StandInServer.Received> sync = TestApp.server().received("sync");
        String query = sync.get(sync.size() - 1).query;
        DeviceInfo device = DeviceInfo.getInstance();
        assertTrue(query, query.contains("appId=babel-zh"));
        assertTrue(query, query.contains("deviceId=" + device.getDeviceId()));
        assertTrue(query, query.contains("sDeviceId=" + device.getClientId()));
        assertTrue(query, query.contains("token=" + user.getToken()));
    }

    @Test
    public void eachEndpointHasItsOwnService() {
        // The first service points at an unreachable port; if services were shared across
        // endpoints, the sign-in below would go there and fail.
        APIManager.Instance.getService(com.liulishuo.block.login.api.APIService.class, "http://127.0.0.1:1");
        User user = APIManager.Instance.getService(com.liulishuo.block.login.api.APIService.class,
                TestApp.server().getBaseUrl() + "/api").signInEmailObservable("learner@example.com", "secret1").toBlocking().first();
        assertEquals("learner@example.com", user.getLogin());
    }

    @Test
    public void unauthorizedWhileSignedInIsReportedOnce() {
        TestSubscriber<RetrofitError> errors = new TestSubscriber<RetrofitError>();
        AuthErrorHandler.getInstance().getErrors().subscribe(errors);

        // An unknown token while the extra parameter is set counts as signed in, so the 401 must
        // reach AuthErrorHandler exactly once.
        DeviceInfo.getInstance().setExtraParam("expired");
        expectUnauthorized();
        errors.assertValueCount(1);
        assertEquals(401, errors.getOnNextEvents().get(0).getResponse().getStatus());

        // signed out: the 401 is the caller's alone
        DeviceInfo.getInstance().setExtraParam("");
        // With an empty extra parameter the call still fails with 401, but the count stays at 1.
        expectUnauthorized();
        errors.assertValueCount(1);
    }

    private void expectUnauthorized() {
        try {
            cms.getUserCoursesObservable().toBlocking().first();
            // fail() throws AssertionError, which the RetrofitError catch does not swallow, so a
            // successful call fails the test.
            fail();
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }
}
