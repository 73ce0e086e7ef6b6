/*
 * Fetches the user's courses on an io thread after first pushing any queued offline changes, then
 * writes the result to UserCourseRepository and CourseCache. Each refresh call starts one
 * independent request.
 */
package app.core;

import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.api.APIManager;

import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * The user's progress from the server: the user courses into the database and CourseCache.
 */
public class ProgressManager {

    private static ProgressManager instance = null;

    private ProgressManager() {
    }

    public static synchronized ProgressManager getInstance() {
        if (instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public void refresh() {
        // doOnSubscribe sits above subscribeOn, so sendAll also runs on the io thread, before the
        // request is made.
        APIManager.Instance.getService(APIService.class).getUserCoursesObservable()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // what is queued reaches the server before its progress is read back
                        SyncManager.getInstance().sendAll();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TmodelList<UserCourse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only logged; the database and the cache keep what
                        // they already had.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TmodelList<UserCourse> userCourses) {
                        // Both receive the same item list, and the cache is replaced only after
                        // the store call returns.
                        UserCourseRepository.getInstance().storeUserCourses(userCourses.getItems());
                        CourseCache.getInstance().setUserCourses(userCourses.getItems());
                    }
                });
    }
}
