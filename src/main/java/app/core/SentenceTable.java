/*
 * Maps Sentence objects to and from rows of the "Sentence" table. fromCursor reads a row by column
 * name into a new Sentence, and toContentValues builds the values for a write, both over the same
 * ten named columns. The shared instance passes the table name, the "id" column and the projection
 * to EntityTable.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Sentence;

public class SentenceTable extends EntityTable<Sentence> implements BaseColumns {

    /**
     * A cursor handed to fromCursor must contain these columns, because a missing name makes
     * getColumnIndex return -1. _ID is listed but is neither read nor written here.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "id", "text", "spokenText", "translatedText", "avatarFilename", "lessonId", "actId",
            "acttype", "ipatext", "role"
    };

    private static SentenceTable instance = null;

    public static SentenceTable getInstance() {
        if (null == instance) {
            instance = new SentenceTable();
        }
        return instance;
    }

    private SentenceTable() {
        super("Sentence", "id", PROJECTION_COLUMNS);
    }

    @Override
    public Sentence fromCursor(Cursor c) {
        Sentence entity = new Sentence();
        entity.setId(c.getString(c.getColumnIndex("id")));
        entity.setText(c.getString(c.getColumnIndex("text")));
        entity.setSpokenText(c.getString(c.getColumnIndex("spokenText")));
        entity.setTranslatedText(c.getString(c.getColumnIndex("translatedText")));
        entity.setAvatarFilename(c.getString(c.getColumnIndex("avatarFilename")));
        entity.setLessonId(c.getString(c.getColumnIndex("lessonId")));
        entity.setActId(c.getString(c.getColumnIndex("actId")));
        // The act type is stored as its toInt number and turned back by ActType.valueOf. The two
        // must stay in step, or a stored row reads back as another type.
        entity.setActType(ActType.valueOf(c.getInt(c.getColumnIndex("acttype"))));
        entity.setIpaText(c.getString(c.getColumnIndex("ipatext")));
        entity.setRole(c.getString(c.getColumnIndex("role")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(Sentence object) {
        ContentValues newItem = new ContentValues();
        // These column names must match the ones read in fromCursor exactly, "acttype" and
        // "ipatext" included, or a value is written but never read back.
        newItem.put("id", object.getId());
        newItem.put("text", object.getText());
        newItem.put("spokenText", object.getSpokenText());
        newItem.put("translatedText", object.getTranslatedText());
        newItem.put("avatarFilename", object.getAvatarFilename());
        newItem.put("lessonId", object.getLessonId());
        newItem.put("actId", object.getActId());
        newItem.put("acttype", object.getActType().toInt());
        newItem.put("ipatext", object.getIpaText());
        newItem.put("role", object.getRole());
        return newItem;
    }
}
