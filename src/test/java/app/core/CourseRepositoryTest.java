/*
 * Exercises CourseRepository against the test server's course API and the local database. The
 * first test fetches and stores the course list, reads it back after app startup runs again, and
 * keeps the stored list when an update returns no items. The second test stores a fetched course
 * with its units and lessons, first linking each unit to its course and each lesson to its unit.
 * It then reads them back through UnitManager in the order the server listed them.
 */
package app.core;

import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.llsframe.api.APIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseRepositoryTest {

    private final APIService cms = APIManager.Instance.getService(APIService.class);

    @Test
    public void courseListIsStoredAndAnUnchangedAnswerKeepsIt() {
        CourseRepository.getInstance().storeCourses(CourseRepository.getInstance().fetchCourses(false).toBlocking().first());

        // the app again, on the same database
        RuntimeEnvironment.getApplication().onCreate();
        List<Course> stored = CourseRepository.getInstance().getLocalCourses().toBlocking().first();
        assertEquals(Arrays.asList("greetings", "numbers"), ids(stored));
        // Category lists survive storage too; the first course carries the single category
        // "daily".
        assertEquals(Arrays.asList("daily"), stored.get(0).getCategories());

        // the server finds nothing changed and sends no items: the stored courses stand
        assertTrue(CourseRepository.getInstance().updateCourses(stored).toBlocking().first().isEmpty());
        List<Course> unchanged = CourseRepository.getInstance().fetchCourses(false).toBlocking().first();
        CourseRepository.getInstance().storeCourses(unchanged);
        assertEquals(Arrays.asList("greetings", "numbers"), ids(unchanged));
        // Storing the unchanged answer adds no rows: exactly the two stored courses remain.
        assertEquals(2, CourseRepository.getInstance().getLocalCourses().toBlocking().first().size());
    }

    @Test
    public void courseIsStoredWithItsUnitsAndLessonsInOrder() {
        // as the units screen stores a course it fetched
        Course course = cms.getCourseObservable("greetings", "").toBlocking().first();
        // Each unit gets its course's id and each lesson its unit's id before the save; the
        // read-back below expects units and lessons under their parents in server order.
        for (Unit unit : course.getUnits()) {
            unit.setCourseId(course.getId());
            for (Lesson lesson : unit.getLessons()) {
                lesson.setUnitId(unit.getId());
            }
        }
        course.setNeedUpdate(false);
        CourseRepository.getInstance().saveCourseObservable(course).toBlocking().first();

        Course stored = CourseRepository.getInstance().getLocalCourses().toBlocking().first().get(0);
        assertFalse(stored.isNeedUpdate());
        assertEquals(Arrays.asList("greetings-u1", "greetings-u2"), ids(stored.getUnits()));
        Unit unit = stored.getUnits().get(0);
        // fillLessons loads the unit's lessons before they are read; findLesson must return the
        // lesson whose package URL is built from the test server's base URL.
        UnitManager.getInstance().fillLessons(unit);
        assertEquals(Arrays.asList("greetings-l1", "greetings-l2"), ids(unit.getLessons()));
        assertEquals(TestApp.server().getBaseUrl() + "/lessons/greetings-l2.zip",
                UnitManager.getInstance().findLesson(unit, "greetings-l2").getPackageUrl());
    }

    /**
     * Maps Courses, Units and Lessons to their ids for order-sensitive comparisons; anything that
     * is neither Course nor Unit goes to the Lesson cast.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            ids.add(item instanceof Course ? ((Course) item).getId()
                    : item instanceof Unit ? ((Unit) item).getId() : ((Lesson) item).getId());
        }
        return ids;
    }
}
