/*
 * Declares the Retrofit 1 endpoints of the course service: course lists and details, course
 * changes since a timestamp, a session expel call, and user course records that can be listed,
 * fetched, created and deleted. Observable methods issue their request when subscribed. putBody
 * and postBody return a Response directly and send a raw TypedInput body to any relative path. The
 * base URL and converter come from the RestAdapter that creates this interface.
 */
package com.liulishuo.block.cms.api;

import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.CourseRenewal;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.cms.model.TmodelPage;
import com.liulishuo.block.cms.model.UserCourse;

import app.core.UserCourseResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

import rx.Observable;

public interface APIService {

    /**
     * The paged overload wraps results in TmodelPage. The one-argument overload below hits the
     * same path without page parameters and expects a TmodelList.
     */
    @GET("/courses")
    Observable<TmodelPage<Course>> getCoursesObservable(@Query("page") int page, @Query("pageSize") int pageSize, @Query("entityHash") String entityHash);

    @GET("/courses")
    Observable<TmodelList<Course>> getCoursesObservable(@Query("entityHash") String entityHash);

    @GET("/courses/{id}")
    Observable<Course> getCourseObservable(@Path("id") String courseId, @Query("entityHash") String entityHash);

    @GET("/courses/since/{ts}")
    Observable<CourseRenewal> getCourseRenewalObservable(@Path("ts") long ts);

    @POST("/sessions/expel")
    Observable<Object> postSessonExpelObservable();

    @GET("/user_courses")
    Observable<TmodelList<UserCourse>> getUserCoursesObservable();

    @GET("/user_courses/{courseId}")
    Observable<UserCourse> getUserCourseObservable(@Path("courseId") String courseId);

    @POST("/user_courses")
    @FormUrlEncoded
    Observable<UserCourseResponse> postUserCourseObservable(@Field("courseId")String courseId);

    @DELETE("/user_courses/{courseId}")
    Observable<Response> deleteUserCourseObservable(@Path("courseId")String courseId);

    /**
     * EncodedPath inserts url without escaping, so a value such as a/b/c becomes the path /a/b/c.
     * The call blocks the calling thread until the Response arrives.
     */
    @PUT("/{url}")
    Response putBody(@EncodedPath("url") String url, @Body TypedInput body);

    @POST("/{url}")
    Response postBody(@EncodedPath("url") String url, @Body TypedInput body);

}
