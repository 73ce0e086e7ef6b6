/*
 * Maps UserCourse objects to and from rows of the UserCourse table, passing the table name,
 * courseid and the projection to EntityTable. fromCursor reads back exactly the columns
 * toContentValues writes, so a new field needs both methods and PROJECTION_COLUMNS changed
 * together.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.UserCourse;

public class UserCourseTable extends EntityTable<UserCourse> implements BaseColumns {

    /**
     * _ID comes from BaseColumns; it is projected but neither written by toContentValues nor read
     * into the entity.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "courseid", "lastplayedat", "finishedunitscount", "finishedlessonscount", "needupdate"
    };

    private static UserCourseTable instance = null;

    public static UserCourseTable getInstance() {
        if (null == instance) {
            instance = new UserCourseTable();
        }
        return instance;
    }

    private UserCourseTable() {
        super("UserCourse", "courseid", PROJECTION_COLUMNS);
    }

    @Override
    public UserCourse fromCursor(Cursor c) {
        UserCourse entity = new UserCourse();
        entity.setCourseId(c.getString(c.getColumnIndex("courseid")));
        entity.setLastPlayedAt(c.getLong(c.getColumnIndex("lastplayedat")));
        entity.setFinishedUnitsCount(c.getInt(c.getColumnIndex("finishedunitscount")));
        entity.setFinishedLessonsCount(c.getInt(c.getColumnIndex("finishedlessonscount")));
        // Only a stored 1 reads as true; 0 or any other value gives false.
        entity.setNeedUpdate(c.getInt(c.getColumnIndex("needupdate")) == 1);
        return entity;
    }

    @Override
    public ContentValues toContentValues(UserCourse object) {
        ContentValues newItem = new ContentValues();
        newItem.put("courseid", object.getCourseId());
        newItem.put("lastplayedat", object.getLastPlayedAt());
        newItem.put("finishedunitscount", object.getFinishedUnitsCount());
        newItem.put("finishedlessonscount", object.getFinishedLessonsCount());
        // Booleans are stored as 1 or 0 to match the == 1 check in fromCursor.
        newItem.put("needupdate", object.isNeedUpdate() ? 1 : 0);
        return newItem;
    }
}
