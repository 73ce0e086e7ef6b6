package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/**
 * Opens the app's database for a Robolectric test the way AppInitializer does in debug mode:
 * a DatabaseHelper2 over LessonDatabaseSchema handed to DatabaseHelper.open, then enabled.
 */
public final class TestDatabase {

    public static void open() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper2 helper = new DatabaseHelper2(context, "debug.db", 1, new SqlSchemaCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                LessonDatabaseSchema.getInstance().onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
            }
        });
        DatabaseHelper.getInstance().open(context, helper, "", true);
        DatabaseHelper.getInstance().setEnabled(true);
    }
}
