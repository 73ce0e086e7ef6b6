package app.core;

import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.llsframe.api.APIManager;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * The courses in the database (Course, Unit and Lesson tables) and on the server. The server is asked with
 * the entityHash of the stored list and answers no items when nothing changed.
 */
public class CourseRepository {

    private static final String ENTITY_HASH = "courses.entityHash";

    private static CourseRepository instance = null;

    // the hash of the last list with items, kept once those courses are stored
    private String entityHash = null;

    private CourseRepository() {
    }

    public static synchronized CourseRepository getInstance() {
        if (instance == null) {
            instance = new CourseRepository();
        }
        return instance;
    }

    /**
     * The queries run only when the Observable is subscribed, on the subscribing thread. Each
     * course comes with its units ordered by _order.
     */
    public Observable<List<Course>> getLocalCourses() {
        return Observable.create(new Observable.OnSubscribe<List<Course>>() {
            @Override
            public void call(Subscriber<? super List<Course>> subscriber) {
                subscriber.onNext(loadCourses());
                subscriber.onCompleted();
            }
        });
    }

    private List<Course> loadCourses() {
        List<Course> courses = DatabaseHelper.getInstance().query(CourseTable.getInstance(), null, null);
        for (Course course : courses) {
            course.setUnits(DatabaseHelper.getInstance().query(UnitTable.getInstance(), "courseid=?",
                    new String[]{course.getId()}, "_order", null));
        }
        return courses;
    }

    // the courses changed since the stored list: all of them when forced
    private Observable<List<Course>> fetchChangedCourses(boolean force) {
        // An empty hash asks for the whole list. The stored hash lets the server answer no items
        // when nothing changed.
        String hash = force ? "" : SettingsCache.getInstance().getValue(ENTITY_HASH);
        return APIManager.Instance.getService(APIService.class).getCoursesObservable(hash)
                .map(new Func1<TmodelList<Course>, List<Course>>() {
                    @Override
                    public List<Course> call(TmodelList<Course> list) {
                        // The hash is taken only from an answer with items, so an empty answer
                        // never replaces it. It is written to settings only by storeCourses, after
                        // those courses are saved.
                        if (!list.getItems().isEmpty()) {
                            entityHash = list.getEntityHash();
                        }
                        return list.getItems();
                    }
                });
    }

    /**
     * An empty answer is replaced by the stored list. This also applies to a forced fetch that
     * returns no items.
     */
    public Observable<List<Course>> fetchCourses(boolean force) {
        return fetchChangedCourses(force).map(new Func1<List<Course>, List<Course>>() {
            @Override
            public List<Course> call(List<Course> courses) {
                // nothing changed: the stored courses stand
                return courses.isEmpty() ? loadCourses() : courses;
            }
        });
    }

    /**
     * Stores what changed on the server since the given courses were stored; an empty list when nothing did.
     */
    public Observable<List<Course>> updateCourses(List<Course> courses) {
        // A null or empty list forces the fetch, so the whole list is asked for instead of relying
        // on a saved hash.
        return fetchChangedCourses(courses == null || courses.isEmpty()).map(new Func1<List<Course>, List<Course>>() {
            @Override
            public List<Course> call(List<Course> changed) {
                storeCourses(changed);
                return changed;
            }
        });
    }

    /**
     * Saves every course first, then writes the pending hash and clears it so it is written once.
     * If a save throws, the old hash stays and the list is fetched again.
     */
    public void storeCourses(List<Course> courses) {
        for (Course course : courses) {
            saveCourse(course);
        }
        if (entityHash != null) {
            SettingsCache.getInstance().putValue(ENTITY_HASH, entityHash);
            entityHash = null;
        }
    }

    // the course with its units and their lessons
    public void saveCourse(Course course) {
        DatabaseHelper.getInstance().saveById(CourseTable.getInstance(), course, course.getId());
        // A course without units is saved alone; its stored units are left as they are.
        if (course.getUnits() == null) {
            return;
        }
        for (Unit unit : course.getUnits()) {
            DatabaseHelper.getInstance().saveById(UnitTable.getInstance(), unit, unit.getId());
            LessonManager.getInstance().saveLessons(unit.getLessons());
        }
    }

    public Observable<Course> saveCourseObservable(final Course course) {
        return Observable.create(new Observable.OnSubscribe<Course>() {
            @Override
            public void call(Subscriber<? super Course> subscriber) {
                saveCourse(course);
                subscriber.onNext(course);
                subscriber.onCompleted();
            }
        });
    }
}
