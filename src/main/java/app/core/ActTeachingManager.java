/*
 * Lazily created single instance that stores, loads and deletes teaching activities in the
 * ActTeaching table, with rows keyed by actId and grouped by lessonId.
 */
package app.core;

import com.liulishuo.block.cms.model.ActTeaching;

import java.util.List;

public class ActTeachingManager {

    private static ActTeachingManager instance;

    private ActTeachingManager() {
    }

    public static ActTeachingManager getInstance() {
        if (instance == null) {
            instance = new ActTeachingManager();
        }
        return instance;
    }

    public void deleteByLessonId(String lessonId) {
        String sql = String.format("DELETE FROM %s where %s=? ", "ActTeaching", "lessonId");
        // Removes every teaching row of the lesson; the id is bound as an argument rather than
        // formatted into the SQL text.
        DatabaseHelper.getInstance().getDatabase(true).execSQL(sql, new Object[]{lessonId});
    }

    public void saveTeaching( ActTeaching teaching) {
        if (teaching == null) {
            return;
        }
        // The row is matched on the actId column with the teaching's own actId.
        DatabaseHelper.getInstance().saveByKeys(ActTeachingTable.getInstance(),teaching,new String[]{"actId"},new String[]{teaching.getActId()});
    }

    public List<ActTeaching> loadTeachings(String lessonId) {
        return DatabaseHelper.getInstance().query(ActTeachingTable.getInstance(), "lessonId=?", new String[]{lessonId}, null, null);
    }
}
