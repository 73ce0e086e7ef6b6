/*
 * Converts UserLesson objects to and from rows of the UserLesson table: a lesson id, a classroom
 * step number and a finished flag. fromCursor reads back exactly the columns toContentValues
 * writes, so a new field means changing both methods and PROJECTION_COLUMNS.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.UserLesson;

public class UserLessonTable extends EntityTable<UserLesson> implements BaseColumns {

    /**
     * _ID from BaseColumns is projected but never mapped into the entity.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "lessonid", "classroomstep", "classroomfinished"
    };

    private static UserLessonTable instance = null;

    public static UserLessonTable getInstance() {
        if (null == instance) {
            instance = new UserLessonTable();
        }
        return instance;
    }

    private UserLessonTable() {
        super("UserLesson", "lessonid", PROJECTION_COLUMNS);
    }

    @Override
    public UserLesson fromCursor(Cursor c) {
        UserLesson entity = new UserLesson();
        entity.setLessonId(c.getString(c.getColumnIndex("lessonid")));
        entity.setClassroomStep(c.getInt(c.getColumnIndex("classroomstep")));
        // Only a stored 1 reads as finished; any other value gives false.
        entity.setClassroomFinished(c.getInt(c.getColumnIndex("classroomfinished")) == 1);
        return entity;
    }

    @Override
    public ContentValues toContentValues(UserLesson object) {
        ContentValues newItem = new ContentValues();
        newItem.put("lessonid", object.getLessonId());
        newItem.put("classroomstep", object.getClassroomStep());
        // The flag goes in as 1 or 0, matching the == 1 check in fromCursor.
        newItem.put("classroomfinished", object.isClassroomFinished() ? 1 : 0);
        return newItem;
    }
}
