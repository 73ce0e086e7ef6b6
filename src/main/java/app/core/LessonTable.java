/*
 * Maps lessons to and from rows of the Lesson table for the database helper, which uses the single
 * instance for the table name, key column and row conversions.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.Lesson;

public class LessonTable extends EntityTable<Lesson> implements BaseColumns {

    /**
     * Every column fromCursor reads is listed, since getColumnIndex gives -1 for a column the
     * query did not fetch.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "id", "title", "translatedtitle", "description", "coverUrl", "packageurl",
            "activitiescount", "sentencecount", "lessonorder", "unitId"
    };

    private static LessonTable instance = null;

    public static LessonTable getInstance() {
        if (null == instance) {
            instance = new LessonTable();
        }
        return instance;
    }

    private LessonTable() {
        // Rows are keyed by "id", which saveById matches on when it updates or inserts.
        super("Lesson", "id", PROJECTION_COLUMNS);
    }

    @Override
    public Lesson fromCursor(Cursor c) {
        Lesson entity = new Lesson();
        entity.setId(c.getString(c.getColumnIndex("id")));
        entity.setTitle(c.getString(c.getColumnIndex("title")));
        entity.setTranslatedTitle(c.getString(c.getColumnIndex("translatedtitle")));
        entity.setDescription(c.getString(c.getColumnIndex("description")));
        entity.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
        entity.setPackageUrl(c.getString(c.getColumnIndex("packageurl")));
        entity.setActivitiesCount(c.getInt(c.getColumnIndex("activitiescount")));
        entity.setSentenceCount(c.getInt(c.getColumnIndex("sentencecount")));
        // The lesson's order is stored as "lessonorder", the same column name ActTable uses for an
        // act's order.
        entity.setOrder(c.getInt(c.getColumnIndex("lessonorder")));
        // unitId links each row to its unit, so a unit's lessons can be selected with "unitId=?".
        entity.setUnitId(c.getString(c.getColumnIndex("unitId")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(Lesson object) {
        ContentValues newItem = new ContentValues();
        // The keys match the column names fromCursor reads, so a saved lesson reads back with
        // every field; _ID is not written here.
        newItem.put("id", object.getId());
        newItem.put("title", object.getTitle());
        newItem.put("translatedtitle", object.getTranslatedTitle());
        newItem.put("description", object.getDescription());
        newItem.put("coverUrl", object.getCoverUrl());
        newItem.put("packageurl", object.getPackageUrl());
        newItem.put("activitiescount", object.getActivitiesCount());
        newItem.put("sentencecount", object.getSentenceCount());
        newItem.put("lessonorder", object.getOrder());
        newItem.put("unitId", object.getUnitId());
        return newItem;
    }
}
