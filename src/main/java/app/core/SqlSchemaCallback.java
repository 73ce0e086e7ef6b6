package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Class containing the schema creation & upgrade logic.
 */
public interface SqlSchemaCallback {

    /**
     * Used to create the database schema
     */
    void onCreate(SQLiteDatabase db);

    /**
     * Used to upgrade the existing database schema to the newest one
     */
    void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion);

}
