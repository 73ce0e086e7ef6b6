/*
 * Checks that CourseCache merges fresh data into the objects the screens already hold instead of
 * swapping them out. Each test first registers a shown instance and subscribes TestSubscribers to
 * its observables, then pushes a separately built instance with the same id. The assertions
 * require the original object to stay in the cache and its observables to emit the new values
 * after the initial ones. The second test also goes through UserLessonStore, so the stored row and
 * the cached instance must agree.
 */
package app.core;

import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.cms.model.UserUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseCacheTest {

    private final CourseCache cache = CourseCache.getInstance();

    @Test
    public void userCourseUpdateReachesTheInstancesTheScreensObserve() {
        UserCourse shown = new UserCourse();
        shown.setCourseId("greetings");
        cache.setUserCourses(Arrays.asList(shown));
        UserUnit shownUnit = shown.getOrCreateUserUnit("greetings-u1");
        TestSubscriber<Integer> lessons = new TestSubscriber<Integer>();
        shown.GetFinishedLessonObservable().subscribe(lessons);
        TestSubscriber<Integer> steps = new TestSubscriber<Integer>();
        shownUnit.GetSetpObservable().subscribe(steps);

        UserCourse fetched = new UserCourse();
        fetched.setCourseId("greetings");
        fetched.setFinishedLessonsCount(3);
        fetched.getOrCreateUserUnit("greetings-u1").setStep(2);
        cache.cacheUserCourse(fetched);

        // Same id "greetings": the cache keeps the shown object and copies the counts into it, so
        // the lessons subscriber hears 0 (the value when it subscribed) then 3, and the unit's
        // step subscriber hears 0 then 2.
        assertSame(shown, cache.getUserCourse("greetings"));
        lessons.assertReceivedOnNext(Arrays.asList(0, 3));
        steps.assertReceivedOnNext(Arrays.asList(0, 2));
    }

    @Test
    public void finishedClassroomIsStoredAndReachesTheLessonCovers() {
        UserLesson shown = userLesson(false);
        cache.putUserLessons(Arrays.asList(shown));
        TestSubscriber<Boolean> finished = new TestSubscriber<Boolean>();
        shown.getIsClassRoomFinishedObservable().subscribe(finished);

        // as the quiz preview marks the classroom part done
        UserLesson done = userLesson(true);
        UserLessonStore.getInstance().save(done);
        cache.updateUserLesson(done);

        // The classroom flag reaches the shown lesson's subscriber as false then true, even though
        // a different object carried the change.
        finished.assertReceivedOnNext(Arrays.asList(false, true));
        assertTrue(UserLessonStore.getInstance().find("greetings-l1").isClassroomFinished());
        // Only saved lessons are found; "greetings-l2" was never stored, so the lookup gives null.
        assertNull(UserLessonStore.getInstance().find("greetings-l2"));
        // the lessons screen opened again keeps the instance its covers observe
        cache.putUserLessons(Arrays.asList(UserLessonStore.getInstance().find("greetings-l1")));
        // Putting the stored copy back must leave in the cache the instance whose observable the
        // covers subscribed to.
        assertSame(shown, cache.getUserLesson("greetings-l1"));
    }

    private static UserLesson userLesson(boolean finished) {
        UserLesson userLesson = new UserLesson();
        userLesson.setLessonId("greetings-l1");
        userLesson.setClassroomFinished(finished);
        return userLesson;
    }
}
