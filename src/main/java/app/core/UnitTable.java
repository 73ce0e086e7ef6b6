/*
 * Converts Unit objects to and from rows of the "Unit" table by column name. Each row is read into
 * a new Unit, and each field is written back under the same names. The shared instance registers
 * the table name, the "id" column and this projection with EntityTable.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.Unit;

public class UnitTable extends EntityTable<Unit> implements BaseColumns {

    /**
     * Cursors given to fromCursor must include these columns; _ID is projected but not mapped.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "id", "title", "translatedtitle", "_order", "description", "coverurl", "courseid"
    };

    private static UnitTable instance = null;

    public static UnitTable getInstance() {
        if (null == instance) {
            instance = new UnitTable();
        }
        return instance;
    }

    private UnitTable() {
        super("Unit", "id", PROJECTION_COLUMNS);
    }

    @Override
    public Unit fromCursor(Cursor c) {
        Unit entity = new Unit();
        entity.setId(c.getString(c.getColumnIndex("id")));
        entity.setTitle(c.getString(c.getColumnIndex("title")));
        entity.setTranslatedTitle(c.getString(c.getColumnIndex("translatedtitle")));
        // The order is kept in "_order", because ORDER is an SQL keyword; the writer below uses
        // the same name.
        entity.setOrder(c.getInt(c.getColumnIndex("_order")));
        entity.setDescription(c.getString(c.getColumnIndex("description")));
        entity.setCoverUrl(c.getString(c.getColumnIndex("coverurl")));
        entity.setCourseId(c.getString(c.getColumnIndex("courseid")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(Unit object) {
        ContentValues newItem = new ContentValues();
        // Each key here must match the name read in fromCursor, or that field is lost on the way
        // back.
        newItem.put("id", object.getId());
        newItem.put("title", object.getTitle());
        newItem.put("translatedtitle", object.getTranslatedTitle());
        newItem.put("_order", object.getOrder());
        newItem.put("description", object.getDescription());
        newItem.put("coverurl", object.getCoverUrl());
        newItem.put("courseid", object.getCourseId());
        return newItem;
    }
}
