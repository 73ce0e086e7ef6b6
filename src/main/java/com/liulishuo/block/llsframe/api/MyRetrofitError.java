/*
 * Wraps a Retrofit failure as a Throwable that exposes the HTTP status, the raw response and the
 * error body parsed as ErrorResponse; instances come only from buildMyRetrofitError.
 */
package com.liulishuo.block.llsframe.api;

import app.core.ErrorResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyRetrofitError extends Throwable {
    private int mHttpStatus = 0;
    private ErrorResponse mDetail;
    private Response mResponse;

    private MyRetrofitError(RetrofitError obj) {
        super(obj);
        mResponse = obj.getResponse();
        try {
            // With no response, e.g. a network failure, the status stays 0 and detail stays null.
            // The status is read before the body, so a body that fails to parse still leaves the
            // status set.
            if (null != mResponse) {
                mHttpStatus = mResponse.getStatus();
                mDetail = (ErrorResponse) obj.getBodyAs(ErrorResponse.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public ErrorResponse getDetail() {
        return mDetail;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean isETag() {
        // 304 Not Modified is the reply to a conditional request when the cached copy is still
        // current.
        return mHttpStatus == 304;
    }


    public static MyRetrofitError buildMyRetrofitError(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            return new MyRetrofitError((RetrofitError) throwable);
        }
        // Any other throwable gives null, so callers must check the result.
        return null;
    }
}
