/*
 * Converts UserActDialog objects to and from rows of the "UserActDialog" table by column name. The
 * shared instance gives EntityTable the table name, "activityid" as the key column and this
 * projection, and the two methods below must keep the same set of names.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.UserActDialog;

public class UserActDialogTable extends EntityTable<UserActDialog> implements BaseColumns {

    /**
     * Cursors passed to fromCursor must include these columns; _ID is projected but not mapped
     * here.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "activityid", "details", "score", "audiourl", "audioscore", "playedAt", "courseid", "unitid",
            "lessonid", "auidopath"
    };

    private static UserActDialogTable instance = null;

    public static UserActDialogTable getInstance() {
        if (null == instance) {
            instance = new UserActDialogTable();
        }
        return instance;
    }

    private UserActDialogTable() {
        super("UserActDialog", "activityid", PROJECTION_COLUMNS);
    }

    @Override
    public UserActDialog fromCursor(Cursor c) {
        UserActDialog entity = new UserActDialog();
        entity.setActivityId(c.getString(c.getColumnIndex("activityid")));
        entity.setDetails(c.getString(c.getColumnIndex("details")));
        // Both scores come back as ints and playedAt as a long, matching how toContentValues
        // stores them.
        entity.setScore(c.getInt(c.getColumnIndex("score")));
        entity.setAudioUrl(c.getString(c.getColumnIndex("audiourl")));
        entity.setAudioScore(c.getInt(c.getColumnIndex("audioscore")));
        entity.setPlayedAt(c.getLong(c.getColumnIndex("playedAt")));
        entity.setCourseId(c.getString(c.getColumnIndex("courseid")));
        entity.setUnitId(c.getString(c.getColumnIndex("unitid")));
        entity.setLessonId(c.getString(c.getColumnIndex("lessonid")));
        // The column and its accessors are spelled "auidopath" and AuidoPath in both directions,
        // so a rename must change all of them together.
        entity.setAuidoPath(c.getString(c.getColumnIndex("auidopath")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(UserActDialog object) {
        ContentValues newItem = new ContentValues();
        // Every key written here is read back under the same name in fromCursor; a name changed on
        // one side only loses that value.
        newItem.put("activityid", object.getActivityId());
        newItem.put("details", object.getDetails());
        newItem.put("score", object.getScore());
        newItem.put("audiourl", object.getAudioUrl());
        newItem.put("audioscore", object.getAudioScore());
        newItem.put("playedAt", object.getPlayedAt());
        newItem.put("courseid", object.getCourseId());
        newItem.put("unitid", object.getUnitId());
        newItem.put("lessonid", object.getLessonId());
        newItem.put("auidopath", object.getAuidoPath());
        return newItem;
    }
}
