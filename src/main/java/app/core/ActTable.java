/*
 * Maps acts to and from rows of the Act table for the database helper, which uses the single
 * instance for the table name, key column, projection and row conversions.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActType;

public class ActTable extends EntityTable<Act> implements BaseColumns {

    /**
     * Every column fromCursor reads must be listed here, because the query fetches only these
     * columns and getColumnIndex gives -1 for any other.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "id", "acttype", "lessonId", "lessonorder"
    };

    private static ActTable instance = null;

    public static ActTable getInstance() {
        if (null == instance) {
            instance = new ActTable();
        }
        return instance;
    }

    private ActTable() {
        // Rows are keyed by the "id" column, which saveById matches on when it updates or inserts.
        super("Act", "id", PROJECTION_COLUMNS);
    }

    @Override
    public Act fromCursor(Cursor c) {
        Act entity = new Act();
        entity.setId(c.getString(c.getColumnIndex("id")));
        // The act type is stored as its int value and turned back into the enum constant here.
        entity.setActType(ActType.valueOf(c.getInt(c.getColumnIndex("acttype"))));
        entity.setLessonId(c.getString(c.getColumnIndex("lessonId")));
        entity.setOrder(c.getInt(c.getColumnIndex("lessonorder")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(Act object) {
        ContentValues newItem = new ContentValues();
        newItem.put("id", object.getId());
        newItem.put("acttype", object.getActType().toInt());
        newItem.put("lessonId", object.getLessonId());
        newItem.put("lessonorder", object.getOrder());
        return newItem;
    }
}
