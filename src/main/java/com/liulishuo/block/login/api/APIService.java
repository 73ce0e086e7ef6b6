/*
 * Declares the Retrofit endpoints for signing in, signing out, registering, resetting a password
 * and updating a user's profile. Retrofit builds the implementation and sends each annotated
 * parameter as a form field or a path segment. Most calls return an rx Observable that emits the
 * parsed response body.
 */
package com.liulishuo.block.login.api;

import com.liulishuo.block.cms.model.User;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface APIService {

    /**
     * Email and mobile sign-in share POST /sessions and differ only in which identifier field is
     * sent with the password.
     */
    @FormUrlEncoded
    @POST("/sessions")
    Observable<User> signInEmailObservable(
            @Field("email") String email,
             @Field("password") String password);

    @FormUrlEncoded
    @POST("/sessions")
    Observable<User> signInMobileObservable(
            @Field("mobile") String mobile,
             @Field("password") String password);

    /**
     * Sends no fields, and the response body is typed as Object.
     */
    @DELETE("/sessions")
    Observable<Object> signOutObservable();

    @FormUrlEncoded
    @POST("/users")
    Observable<User> signUpObservable(
            @Field("email") String email,
             @Field("nick") String name,
             @Field("password") String password,
             @Field("gender") String gender,
             @Field("avatar") String avatar);

    @FormUrlEncoded
    @PUT("/password")
    Observable<Object> passwdReset(@Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST("/password/request_reset")
    Observable<Object> passwdResetRequestByEmail(@Field("email") String email);

    /**
     * Posts the email with its reset token and parses the answer as a User.
     */
    @FormUrlEncoded
    @POST("/password/reset")
    Observable<User> passwdResetCheck(
            @Field("email") String email,
             @Field("resetPasswordToken") String resetPasswordToken);

    /**
     * All four profile updates PUT to /users/{id} and send only the fields they name; nick is the
     * form name for the display name.
     */
    @FormUrlEncoded
    @PUT("/users/{id}")
    Observable<User> updateUserNameObservable(
            @Path("id") String id,
             @Field("nick") String nick);

    /**
     * Returns User instead of an Observable, so Retrofit runs this request synchronously on the
     * calling thread.
     */
    @FormUrlEncoded
    @PUT("/users/{id}")
    User updateUserAvatar(
            @Path("id") String id,
             @Field("avatar") String avatar);

    @FormUrlEncoded
    @PUT("/users/{id}")
    Observable<User> updateUserAvatarObservable(
            @Path("id") String id,
             @Field("avatar") String avatar);

    @FormUrlEncoded
    @PUT("/users/{id}")
    Observable<User> updateUserCompleteObservable(
            @Path("id") String id,
             @Field("nick") String nick,
             @Field("password") String password,
             @Field("gender") String gender,
             @Field("avatar") String avatar);
}
