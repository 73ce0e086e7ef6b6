/*
 * Passes every Retrofit error back unchanged, and also publishes 401 responses to subscribers of
 * getErrors. A 401 is published only once getErrors has created the subject and DeviceInfo reports
 * a non-empty extra parameter.
 */
package app.core;

import android.text.TextUtils;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class AuthErrorHandler implements ErrorHandler {

    private static AuthErrorHandler instance;
    private BehaviorSubject<RetrofitError> errorSubject;

    private AuthErrorHandler() { }

    public static AuthErrorHandler getInstance() {
        if (instance == null) {
            instance = new AuthErrorHandler();
        }
        return instance;
    }

    @Override
    public Throwable handleError(RetrofitError e) {
        if (e != null && e.getResponse() != null) {
            if (e.getResponse().getStatus() == 401 && errorSubject != null) {
                String extra = DeviceInfo.getInstance().getExtraParam();
                if (!TextUtils.isEmpty(extra)) {
                    errorSubject.onNext(e);
                }
            }
        }
        return e;
    }

    /**
     * The subject is created on the first call here, so earlier 401s are dropped. Being a
     * BehaviorSubject, it replays the most recent 401 to late subscribers.
     */
    public Observable<RetrofitError> getErrors() {
        if (errorSubject == null) {
            errorSubject = BehaviorSubject.create();
        }
        return errorSubject;
    }

}
