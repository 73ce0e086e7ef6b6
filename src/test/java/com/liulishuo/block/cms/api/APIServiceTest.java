/*
 * Checks how the Retrofit interface builds requests, using a client that records each request and
 * answers 200 with "{}", so no network is used.
 */
package com.liulishuo.block.cms.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {

    /**
     * Requests in the order they were sent: index 0 is the first call in each test.
     */
    private final List<Request> requests = new ArrayList<Request>();

    private final APIService service = new RestAdapter.Builder().setEndpoint("http://server").setClient(new Client() {
        @Override
        public Response execute(Request request) {
            requests.add(request);
            return new Response(request.getUrl(), 200, "OK", Collections.<Header>emptyList(), new TypedString("{}"));
        }
    }).build().create(APIService.class);

    @Test
    public void syncBodyGoesToItsRelativeUrlWithSlashesKept() {
        // The relative path holds a slash, and the URL must keep it as "/" rather than encode it.
        service.putBody("user_lessons/l1", new TypedString("{}"));
        service.postBody("user_act_dialogs/a1", new TypedString("{}"));

        assertEquals("http://server/user_lessons/l1", requests.get(0).getUrl());
        assertEquals("POST", requests.get(1).getMethod());
        assertEquals("http://server/user_act_dialogs/a1", requests.get(1).getUrl());
    }

    @Test
    public void userCourseIsDeleted() {
        // Blocking on the observable subscribes to it, which is when the request is actually sent.
        service.deleteUserCourseObservable("c1").toBlocking().first();

        assertEquals("DELETE", requests.get(0).getMethod());
        assertEquals("http://server/user_courses/c1", requests.get(0).getUrl());
    }
}
