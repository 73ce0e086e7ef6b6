/*
 * Finds and saves the user's progress record for one lesson, keyed by lesson id, through the
 * shared DatabaseHelper.
 */
package app.core;

import com.liulishuo.block.cms.model.UserLesson;

import java.util.List;

/**
 * The user's progress in each lesson (UserLesson table).
 */
public class UserLessonStore {

    private static UserLessonStore instance = null;

    private UserLessonStore() {
    }

    public static synchronized UserLessonStore getInstance() {
        if (instance == null) {
            instance = new UserLessonStore();
        }
        return instance;
    }

    public UserLesson find(String lessonId) {
        List<UserLesson> list = DatabaseHelper.getInstance().query(UserLessonTable.getInstance(), "lessonid=?",
                new String[]{lessonId});
        // With several matching rows, the first one returned wins. With no row, the result is
        // null, not a new record, so callers must check for it.
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(UserLesson userLesson) {
        // Keyed by lesson id, the same value that find queries on.
        DatabaseHelper.getInstance().saveById(UserLessonTable.getInstance(), userLesson, userLesson.getLessonId());
    }
}
