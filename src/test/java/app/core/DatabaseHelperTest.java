/*
 * Exercises DatabaseHelper's generic save and query through several table helpers. It covers saves
 * keyed by id and by key columns, round trips of JSON bodies, enums and list columns, and clearing
 * the user tables while course data stays. It also covers running with the database switched off
 * when the file cannot be opened. A save whose key matches an existing row replaces that row
 * rather than adding one. A query with a null selection returns all rows.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.cms.model.UserUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = DatabaseHelper.getInstance();

    @Test
    public void rowSavedByIdIsUpdatedNotDuplicatedAndReadsBackWhole() throws Exception {
        // Two saves under "lesson1" and one under "lesson2": the second lesson1 save (score 80,
        // PUT) must overwrite the first, leaving 2 rows, not 3.
        db.saveById(DirtyBodyDao.getInstance(), dirtyBody("lesson1", 50, HttpMethod.POST), "lesson1");
        db.saveById(DirtyBodyDao.getInstance(), dirtyBody("lesson2", 60, HttpMethod.POST), "lesson2");
        db.saveById(DirtyBodyDao.getInstance(), dirtyBody("lesson1", 80, HttpMethod.PUT), "lesson1");

        assertEquals(2, db.query(DirtyBodyDao.getInstance(), null, null).size());
        // The selection names the column resourceid, and its value is passed as a bound argument.
        List<DirtyBody> rows = db.query(DirtyBodyDao.getInstance(), "resourceid=?", new String[]{"lesson1"});
        assertEquals(1, rows.size());
        DirtyBody row = rows.get(0);
        // Every field must survive the round trip: the JSON body, the HttpMethod enum, the URL,
        // the type and the batch flag.
        assertEquals(80, row.getBody().getInt("score"));
        assertEquals(HttpMethod.PUT, row.getHttpMethod());
        assertEquals("user_lessons/lesson1", row.getHttpUrl());
        assertEquals("UserLesson", row.getType());
        assertTrue(row.isSupportBatch());
    }

    @Test
    public void rowSavedByKeyColumnsKeepsItsListsAndEmptyListsStayEmpty() {
        UserUnit unit = new UserUnit();
        unit.setCourseId("c1");
        unit.setUnitId("u1");
        unit.setStep(2);
        String[] keys = {"courseid", "unitid"};
        // Columns courseid and unitid together identify the row; the values are given in the same
        // order as the column names.
        db.saveByKeys(UserUnitTable.getInstance(), unit, keys, new String[]{"c1", "u1"});
        UserUnit read = db.query(UserUnitTable.getInstance(), null, null).get(0);
        // A unit saved with no finished lessons reads back an empty list, not null, since size()
        // is called on it.
        assertEquals(0, read.getFinishedLessons().size());
        assertEquals(2, read.getStep());

        // The same object is changed and saved again under the same keys, which must update the
        // single row and keep the list order l1, l2.
        unit.getFinishedLessons().addAll(Arrays.asList("l1", "l2"));
        db.saveByKeys(UserUnitTable.getInstance(), unit, keys, new String[]{"c1", "u1"});
        List<UserUnit> rows = db.query(UserUnitTable.getInstance(), null, null);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("l1", "l2"), rows.get(0).getFinishedLessons());

        Course course = new Course();
        course.setId("c1");
        db.saveById(CourseTable.getInstance(), course, "c1");
        // Course categories follow the same rule: a course saved without any reads back an empty
        // list.
        assertEquals(0, db.query(CourseTable.getInstance(), null, null).get(0).getCategories().size());
    }

    @Test
    public void clearingUserTablesEmptiesThemAndKeepsThemUsable() {
        UserUnit unit = new UserUnit();
        unit.setUnitId("u1");
        db.saveById(UserUnitTable.getInstance(), unit, "u1");
        Course course = new Course();
        course.setId("c1");
        db.saveById(CourseTable.getInstance(), course, "c1");

        // clearUserTables must empty UserUnitTable but leave CourseTable; the cleared table must
        // still accept a save afterwards.
        LessonDatabaseSchema.getInstance().clearUserTables();

        assertEquals(0, db.query(UserUnitTable.getInstance(), null, null).size());
        assertEquals(1, db.query(CourseTable.getInstance(), null, null).size());
        db.saveById(UserUnitTable.getInstance(), unit, "u1");
        assertEquals(1, db.query(UserUnitTable.getInstance(), null, null).size());
    }

    // a database left by a newer version of the app does not open (no downgrade): the app goes on without one
    @Test
    public void databaseThatDoesNotOpenStaysOff() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("newer.db");
        file.getParentFile().mkdirs();
        // The file is created directly at version 2 while DatabaseConfig below asks for version 1.
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        newer.setVersion(2);
        newer.close();
        db.setEnabled(false); // as in a new process, before the app opens its database
        AppInitializer.init("", false, "", "", new ConnectionConfig("", "", "", ""), new DatabaseConfig("newer.db", "", 1, null));
        // With the database off, query returns an empty list instead of throwing.
        assertEquals(0, db.query(CourseTable.getInstance(), null, null).size());
    }

    private static DirtyBody dirtyBody(String lessonId, int score, HttpMethod method) throws Exception {
        DirtyBody body = new DirtyBody();
        body.setType("UserLesson");
        body.setResourceId(lessonId);
        body.setSupportBatch(true);
        body.setBody(new JSONObject().put("score", score));
        body.setHttpUrl("user_lessons/" + lessonId);
        body.setHttpMethod(method);
        return body;
    }
}
