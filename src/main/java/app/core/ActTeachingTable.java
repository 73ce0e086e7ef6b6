/*
 * Maps an act's teaching content (text, avatar file, video, audio, picture) to and from rows of
 * the ActTeaching table, through the single instance the database helper uses.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.liulishuo.block.cms.model.ActTeaching;

public class ActTeachingTable extends EntityTable<ActTeaching> implements BaseColumns {

    /**
     * Every column fromCursor reads is listed here; _ID is fetched too but never set on the
     * entity.
     */
    public static final String[] PROJECTION_COLUMNS = new String[]{
            _ID, "text", "avatarfilename", "video", "audio", "picture", "lessonId", "actId"
    };

    private static ActTeachingTable instance = null;

    public static ActTeachingTable getInstance() {
        if (null == instance) {
            instance = new ActTeachingTable();
        }
        return instance;
    }

    private ActTeachingTable() {
        // The key column is actId rather than an id of the teaching's own, so saveById updates the
        // row holding that act's id, or inserts one when no row holds it.
        super("ActTeaching", "actId", PROJECTION_COLUMNS);
    }

    @Override
    public ActTeaching fromCursor(Cursor c) {
        ActTeaching entity = new ActTeaching();
        entity.setText(c.getString(c.getColumnIndex("text")));
        entity.setAvatarFileName(c.getString(c.getColumnIndex("avatarfilename")));
        entity.setVideo(c.getString(c.getColumnIndex("video")));
        entity.setAudio(c.getString(c.getColumnIndex("audio")));
        entity.setPicture(c.getString(c.getColumnIndex("picture")));
        entity.setLessonId(c.getString(c.getColumnIndex("lessonId")));
        entity.setActId(c.getString(c.getColumnIndex("actId")));
        return entity;
    }

    @Override
    public ContentValues toContentValues(ActTeaching object) {
        ContentValues newItem = new ContentValues();
        // The keys match the column names fromCursor reads, so a saved teaching reads back with
        // every field; _ID is not written here.
        newItem.put("text", object.getText());
        newItem.put("avatarfilename", object.getAvatarFileName());
        newItem.put("video", object.getVideo());
        newItem.put("audio", object.getAudio());
        newItem.put("picture", object.getPicture());
        newItem.put("lessonId", object.getLessonId());
        newItem.put("actId", object.getActId());
        return newItem;
    }
}
