/*
 * Maps NameValuePair entities to and from rows of a "NameValuePair" table with _id, _name and
 * _value columns, giving EntityTable the table name, _name as the cluster column and the column
 * list. getInstance creates one shared instance on first use.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

public class NameValuePairDao extends EntityTable<NameValuePair> implements BaseColumns {

    public static final String TAG = NameValuePairDao.class.getName();

    public static final String[] columns = {
            _ID,
            "_name",
            "_value",
    };

    private static NameValuePairDao instance = null;

    public static NameValuePairDao getInstance() {
        if (instance == null) {
            instance = new NameValuePairDao();
        }
        return instance;
    }

    private NameValuePairDao() {
        this("NameValuePair",
                "_name",
                columns);
    }

    protected NameValuePairDao(String tableName, String clusterColumn, String[] columns) {
        super(tableName, clusterColumn, columns);
    }

    @Override
    public NameValuePair fromCursor(Cursor cursor) {
        // A null or empty cursor logs a warning and yields null; otherwise the current row is
        // read, so the caller must already have moved the cursor onto a row.
        if (null == cursor || 0 == cursor.getCount()) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        }

        NameValuePair nameValuePair = new NameValuePair();
        nameValuePair.setName(cursor.getString(cursor.getColumnIndex("_name")));
        nameValuePair.setValue(cursor.getString(cursor.getColumnIndex("_value")));

        return nameValuePair;
    }

    @Override
    public ContentValues toContentValues(NameValuePair entity) {
        // Only name and value are put; _ID is never taken from the entity.
        ContentValues values = new ContentValues();
        values.put("_name", entity.getName());
        values.put("_value", entity.getValue());
        return values;
    }
}
