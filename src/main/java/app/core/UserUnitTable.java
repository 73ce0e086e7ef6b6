/*
 * Maps UserUnit entities to and from rows of the "UserUnit" table through the EntityTable base,
 * which receives the table name, the key column unitid and the projection. The finished-lesson
 * list is stored as one comma-joined string and split back into a list when read.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.block.cms.model.UserUnit;

import java.util.ArrayList;
import java.util.Arrays;

public class UserUnitTable extends EntityTable<UserUnit> implements BaseColumns {

    public static final String TAG = UserUnitTable.class.getName();

    /**
     * _ID comes from BaseColumns, and the other names must match the keys used in fromCursor and
     * toContentValues.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "courseid", "unitid", "step", "finishedlessons"
    };

    private static UserUnitTable instance = null;

    /**
     * Created on the first call, and later calls return that same object.
     */
    public static UserUnitTable getInstance() {
        if (null == instance) {
            instance = new UserUnitTable();
        }
        return instance;
    }

    private UserUnitTable() {
        this("UserUnit", "unitid", PROJECTION_COLUMNS);
    }

    /**
     * Subclasses can reuse the same mapping with another table name, key column or projection.
     */
    protected UserUnitTable(String tableName, String keyColumn, String[] columns) {
        super(tableName, keyColumn, columns);
    }


    @Override
    public UserUnit fromCursor(Cursor c) {
        // A null or empty cursor gives null. Otherwise the current row is read, so the caller must
        // have moved the cursor onto a row first.
        if (null == c || 0 == c.getCount()) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        } else {
            UserUnit entity = new UserUnit();
            entity.setCourseId(c.getString(c.getColumnIndex("courseid")));
            entity.setUnitId(c.getString(c.getColumnIndex("unitid")));
            entity.setStep(c.getInt(c.getColumnIndex("step")));
            String finishedLessons = c.getString(c.getColumnIndex("finishedlessons"));
            // A null or empty string gives an empty list, and "l1,l2" gives [l1, l2]. The list is
            // copied out of Arrays.asList so it can grow.
            ArrayList<String> listLessons = TextUtils.isEmpty(finishedLessons) ? new ArrayList<String>()
                    : new ArrayList<>(Arrays.asList(finishedLessons.split(",")));
            entity.setFinishedLessons(listLessons);
            return entity;
        }
    }

    @Override
    public ContentValues toContentValues(UserUnit object) {
        ContentValues newItem = new ContentValues();
        newItem.put("courseid", object.getCourseId());
        newItem.put("unitid", object.getUnitId());
        newItem.put("step", object.getStep());
        // This join is the inverse of the split in fromCursor, so a lesson id that contains a
        // comma would come back as two entries.
        newItem.put("finishedlessons", StringUtils.join(object.getFinishedLessons(), ","));
        return newItem;
    }
}
