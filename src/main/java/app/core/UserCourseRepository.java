/*
 * Loads and saves the user's courses together with their units. Each course row is written under
 * its course id and each unit row under its unit id, and units are joined back to their course by
 * a courseid query. Reads run inside Observable.create, so the queries run on whichever scheduler
 * the caller subscribes on, once per subscription. storeUserCourseResponse clears the update flag
 * on a server record, then saves it the same way local saves do.
 */
package app.core;

import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserUnit;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * The user's courses and their units in the database (UserCourse and UserUnit tables).
 */
public class UserCourseRepository {

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls share one instance.
     */
    private static UserCourseRepository instance = null;

    private UserCourseRepository() {
    }

    public static synchronized UserCourseRepository getInstance() {
        if (instance == null) {
            instance = new UserCourseRepository();
        }
        return instance;
    }

    public Observable<List<UserCourse>> getLocalUserCourses() {
        return Observable.create(new Observable.OnSubscribe<List<UserCourse>>() {
            @Override
            public void call(Subscriber<? super List<UserCourse>> subscriber) {
                // Null selection and arguments select every course row. One more unit query then
                // runs for each course.
                List<UserCourse> userCourses = DatabaseHelper.getInstance().query(UserCourseTable.getInstance(), null, null);
                for (UserCourse userCourse : userCourses) {
                    userCourse.setUserUnits(DatabaseHelper.getInstance().query(UserUnitTable.getInstance(), "courseid=?",
                            new String[]{userCourse.getCourseId()}));
                }
                // Emits the whole list in a single onNext, an empty list included, then completes.
                subscriber.onNext(userCourses);
                subscriber.onCompleted();
            }
        });
    }

    public void storeUserCourses(List<UserCourse> userCourses) {
        for (UserCourse userCourse : userCourses) {
            storeUserCourse(userCourse);
        }
    }

    public void storeUserCourse(UserCourse userCourse) {
        // The course row is written first. If a course has null units, saving stops here and its
        // unit rows are not touched.
        DatabaseHelper.getInstance().saveById(UserCourseTable.getInstance(), userCourse, userCourse.getCourseId());
        if (userCourse.getUserUnits() == null) {
            return;
        }
        for (UserUnit userUnit : userCourse.getUserUnits()) {
            // Each unit is keyed by its own unit id, not by the course id.
            DatabaseHelper.getInstance().saveById(UserUnitTable.getInstance(), userUnit, userUnit.getUnitId());
        }
    }

    // the server's record of the course: up to date, so it is not posted again
    public Observable<UserCourse> storeUserCourseResponse(final UserCourseResponse response) {
        return Observable.create(new Observable.OnSubscribe<UserCourse>() {
            @Override
            public void call(Subscriber<? super UserCourse> subscriber) {
                // Cleared before saving, so the stored row gets needupdate 0 and the emitted
                // object carries the same flag.
                response.setNeedUpdate(false);
                storeUserCourse(response);
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });
    }
}
