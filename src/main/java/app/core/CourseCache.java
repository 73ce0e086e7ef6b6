/*
 * Holds the course list, the user's course records and the user's lesson records behind one
 * monitor. List getters hand out copies, while single lookups return the held objects themselves.
 * setCourses and addCourse push the change to observeCourses subscribers after releasing the lock,
 * whereas the user course and lesson methods emit nothing. clearCache sets courses back to null
 * and empties both user maps.
 */
package app.core;

import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.cms.model.UserUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The courses, the user's courses and lessons in memory, shared by the screens. An update goes into the
 * instance already cached, so the observables the lists subscribed to hear of it.
 */
public class CourseCache {

    private static CourseCache instance = null;

    private List<Course> courses = null;

    private List<UserCourse> userCourses = new ArrayList<UserCourse>();

    private Map<String, UserLesson> userLessons = new HashMap<String, UserLesson>();

    /**
     * A PublishSubject reaches only subscribers present when it emits; a later subscriber gets no
     * earlier courses and must read getCourses.
     */
    private PublishSubject<Object> coursesSubject = PublishSubject.create();

    private CourseCache() {
    }

    public static synchronized CourseCache getInstance() {
        if (instance == null) {
            instance = new CourseCache();
        }
        return instance;
    }

    // null until the courses are loaded
    public synchronized List<Course> getCourses() {
        // The copy lets callers iterate while another thread changes the cache.
        return courses == null ? null : new ArrayList<Course>(courses);
    }

    public void setCourses(List<Course> courses) {
        synchronized (this) {
            // courses must not be null, since copying it would throw; the copy keeps later changes
            // to the caller's list out of the cache.
            this.courses = new ArrayList<Course>(courses);
        }
        // Emitted after the lock is released, so subscribers run without the cache's monitor; the
        // value sent is the caller's list, not the cached copy.
        coursesSubject.onNext(courses);
    }

    public synchronized Course getCourse(String courseId) {
        if (courses != null) {
            for (Course course : courses) {
                if (course.getId().equals(courseId)) {
                    return course;
                }
            }
        }
        return null;
    }

    // replaces the course of the same id, else appends it
    public void addCourse(Course course) {
        synchronized (this) {
            if (courses == null) {
                courses = new ArrayList<Course>();
            }
            // getCourse is synchronized too, but the monitor is reentrant, so this nested call
            // does not block.
            Course cached = getCourse(course.getId());
            if (cached != null) {
                // Replacing in place keeps the course at its earlier position in the list.
                courses.set(courses.indexOf(cached), course);
            } else {
                courses.add(course);
            }
        }
        coursesSubject.onNext(course);
    }

    public Observable<Object> observeCourses() {
        return coursesSubject;
    }

    public synchronized List<UserCourse> getUserCourses() {
        return new ArrayList<UserCourse>(userCourses);
    }

    public synchronized void setUserCourses(List<UserCourse> userCourses) {
        List<UserCourse> list = new ArrayList<UserCourse>();
        for (UserCourse userCourse : userCourses) {
            // A course already held keeps its object and takes the new values; any held course
            // absent from the new list is dropped.
            UserCourse cached = getUserCourse(userCourse.getCourseId());
            if (cached != null) {
                copy(userCourse, cached);
                userCourse = cached;
            }
            list.add(userCourse);
        }
        this.userCourses = list;
    }

    public synchronized UserCourse getUserCourse(String courseId) {
        for (UserCourse userCourse : userCourses) {
            if (userCourse.getCourseId().equals(courseId)) {
                return userCourse;
            }
        }
        return null;
    }

    public synchronized void cacheUserCourse(UserCourse userCourse) {
        UserCourse cached = getUserCourse(userCourse.getCourseId());
        if (cached == null) {
            userCourses.add(userCourse);
        } else if (cached != userCourse) {
            copy(userCourse, cached);
        }
    }

    /**
     * Each unit of the source is updated, or created, in the target with its finished lessons and
     * step; units only the target has stay as they are, and when the source has no unit list the
     * units are untouched but both counts are still copied.
     */
    private void copy(UserCourse from, UserCourse to) {
        to.setLastPlayedAt(from.getLastPlayedAt());
        to.setNeedUpdate(from.isNeedUpdate());
        if (from.getUserUnits() != null) {
            for (UserUnit userUnit : from.getUserUnits()) {
                UserUnit cached = to.getOrCreateUserUnit(userUnit.getUnitId());
                cached.setFinishedLessons(userUnit.getFinishedLessons());
                cached.setStep(userUnit.getStep());
            }
        }
        to.setFinishedUnitsCount(from.getFinishedUnitsCount());
        to.setFinishedLessonsCount(from.getFinishedLessonsCount());
    }

    // keeps the instances already cached, with the values given
    public synchronized void putUserLessons(List<UserLesson> userLessons) {
        for (UserLesson userLesson : userLessons) {
            updateUserLesson(userLesson);
        }
    }

    public synchronized UserLesson getUserLesson(String lessonId) {
        return userLessons.get(lessonId);
    }

    public synchronized void updateUserLesson(UserLesson userLesson) {
        UserLesson cached = userLessons.get(userLesson.getLessonId());
        if (cached == null) {
            userLessons.put(userLesson.getLessonId(), userLesson);
        } else if (cached != userLesson) {
            cached.setClassroomStep(userLesson.getClassroomStep());
            cached.setClassroomFinished(userLesson.isClassroomFinished());
        }
    }

    public synchronized void clearCache() {
        courses = null;
        userCourses = new ArrayList<UserCourse>();
        userLessons.clear();
    }
}
