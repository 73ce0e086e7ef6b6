/*
 * Gives units their lessons on demand. fillLessons loads them from LessonManager and sorts them by
 * order the first time, and findLesson fills the unit before searching it by id.
 */
package app.core;

import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnitManager {

    private static UnitManager instance = null;

    private UnitManager() {
    }

    public static synchronized UnitManager getInstance() {
        if (instance == null) {
            instance = new UnitManager();
        }
        return instance;
    }

    // a unit read from the database has no lessons yet: they come from the Lesson table, in their order
    public void fillLessons(Unit unit) {
        // A unit that already has lessons is left unchanged, so repeated calls reuse them.
        if (unit.getLessons() != null && unit.getLessons().size() > 0) {
            return;
        }
        List<Lesson> lessons = LessonManager.getInstance().loadLessons(unit.getId());
        Collections.sort(lessons, new Comparator<Lesson>() {
            @Override
            public int compare(Lesson l, Lesson r) {
                // Sorts in ascending order: lessons with orders 3, 1 and 2 come out as 1, 2, 3.
                return l.getOrder() - r.getOrder();
            }
        });
        unit.setLessons(lessons);
    }

    public Lesson findLesson(Unit unit, String lessonId) {
        fillLessons(unit);
        for (Lesson lesson : unit.getLessons()) {
            if (lesson.getId().equals(lessonId)) {
                return lesson;
            }
        }
        // Null when no lesson of the unit has that id.
        return null;
    }
}
