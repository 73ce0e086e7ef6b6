/*
 * Maps DirtyBody records to and from rows of a table named after the DirtyBody class, through the
 * EntityTable base, with resourceid as the key column. fromCursor reads one row into a DirtyBody,
 * toContentValues builds the values for writing one, and delete removes a row by its increasedid
 * rather than by the key column.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;

import org.json.JSONObject;

public class DirtyBodyDao extends EntityTable<DirtyBody> implements BaseColumns {

    public static final String TAG = DirtyBodyDao.class.getName();


    /**
     * Column list handed to the base table. The JSON body is stored as its string form and the
     * HTTP method as an int.
     */
    public static final String[] COLUMNS = new String[]{"increasedid", "type", "resourceid", "keyfield", "supportbatch", "batchkeyfield", "body", "httpurl", "httpmethod"};

    private static DirtyBodyDao instance = null;

    public static DirtyBodyDao getInstance() {

        if (instance == null) {
            instance = new DirtyBodyDao();
        }

        return instance;
    }

    /**
     * Private, so callers go through getInstance, which lazily creates one shared instance.
     */
    private DirtyBodyDao() {
        this(DirtyBody.class.getSimpleName(), "resourceid", COLUMNS);
    }

    protected DirtyBodyDao(String tableName, String keyColumn, String[] columns) {
        super(tableName, keyColumn, columns);
    }

    public void delete(DirtyBody body) {
        DatabaseHelper.getInstance().getDatabase(true).delete(tableName, "increasedid=?", new String[]{String.valueOf(body.getIncreasedId())});
    }


    @Override
    public DirtyBody fromCursor(Cursor cursor) {
        // Returns null for a missing or empty cursor; otherwise it reads the row the cursor
        // currently points at and does not move the cursor.
        if (null == cursor || 0 == cursor.getCount()) {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            return null;
        }
        DirtyBody body = new DirtyBody();
        // If any read throws, for example on invalid JSON in body, the exception is printed and
        // the partly filled body is still returned. Fields after the failing one keep their
        // defaults.
        try {
            body.setIncreasedId(cursor.getLong(cursor.getColumnIndex("increasedid")));
            body.setType(cursor.getString(cursor.getColumnIndex("type")));
            body.setResourceId(cursor.getString(cursor.getColumnIndex("resourceid")));
            body.setKeyField(cursor.getString(cursor.getColumnIndex("keyfield")));
            // Stored as 1 for true and 0 for false, matching toContentValues.
            body.setSupportBatch(cursor.getInt(cursor.getColumnIndex("supportbatch")) == 1);
            body.setBatchKeyField(cursor.getString(cursor.getColumnIndex("batchkeyfield")));
            body.setBody(new JSONObject(cursor.getString(cursor.getColumnIndex("body"))));
            body.setHttpUrl(cursor.getString(cursor.getColumnIndex("httpurl")));
            body.setHttpMethod(HttpMethod.valueOf(cursor.getInt(cursor.getColumnIndex("httpmethod"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public ContentValues toContentValues(DirtyBody entity) {
        ContentValues values = new ContentValues();
        values.put("type", entity.getType());
        values.put("resourceid", entity.getResourceId());
        values.put("keyfield", entity.getKeyField());
        values.put("batchkeyfield", entity.getBatchKeyField());
        values.put("supportbatch", entity.isSupportBatch() ? 1 : 0);
        values.put("body", entity.getBody().toString());
        values.put("httpurl", entity.getHttpUrl());
        values.put("httpmethod", entity.getHttpMethod().toInt());
        return values;
    }
}
