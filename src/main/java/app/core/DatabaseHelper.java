/*
 * Holds the app's single SQLite helper and runs generic reads and writes for any EntityTable,
 * which supplies the table name, columns, key column and row conversions. open must run before any
 * other call, since the helper is set only there. Until setEnabled(true), query, saveByKeys and
 * dropTable do nothing, while the transaction methods always reach the database.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database: every table and repository reads and writes through it.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance = null;

    private SQLiteOpenHelper helper;

    // 未启用时读出空列表，写入被忽略
    private boolean enabled = false;

    private DatabaseHelper() {
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * SQLCipher cannot load here: the database is android.database.sqlite and the password is not applied.
     */
    public synchronized void open(Context context, SQLiteOpenHelper helper, String password, boolean debug) {
        this.helper = helper;
        // Opening a writable database here makes the helper create or upgrade the schema now
        // instead of on the first query.
        helper.getWritableDatabase();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SQLiteDatabase getDatabase(boolean writable) {
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public <T> List<T> query(EntityTable<T> table, String selection, String[] selectionArgs) {
        return query(table, selection, selectionArgs, null, null);
    }

    public <T> List<T> query(EntityTable<T> table, String selection, String[] selectionArgs, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        if (!enabled) {
            return list;
        }
        Cursor cursor = getDatabase(false).query(table.tableName, table.columns, selection, selectionArgs, null, null, orderBy, limit);
        // Closed in finally, so a row that fails to convert still releases the cursor.
        try {
            while (cursor.moveToNext()) {
                list.add(table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> void saveById(EntityTable<T> table, T entity, String id) {
        saveByKeys(table, entity, new String[]{table.idColumn}, new String[]{id});
    }

    /**
     * Updates the row whose key columns hold the key values, or inserts one when there is none.
     */
    public <T> void saveByKeys(EntityTable<T> table, T entity, String[] keyColumns, String[] keyValues) {
        if (!enabled) {
            return;
        }
        // Joins the key columns into a where clause, e.g. {"lessonId", "actId"} gives "lessonId=?
        // AND actId=?"; keyValues must have the same order and count.
        StringBuilder where = new StringBuilder();
        for (String column : keyColumns) {
            where.append(where.length() > 0 ? " AND " : "").append(column).append("=?");
        }
        SQLiteDatabase db = getDatabase(true);
        ContentValues values = table.toContentValues(entity);
        // update returns the number of rows changed; zero means no row has the key, so the same
        // values are inserted instead. The key columns must be among the values toContentValues
        // writes, or the new row would not match the next save.
        if (db.update(table.tableName, values, where.toString(), keyValues) == 0) {
            db.insert(table.tableName, null, values);
        }
    }

    /**
     * Empties the table; the table itself stays.
     */
    public void dropTable(String tableName) {
        if (!enabled) {
            return;
        }
        getDatabase(true).delete(tableName, null, null);
    }

    public void beginTransaction() {
        getDatabase(true).beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase(true).setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase(true).endTransaction();
    }
}
