/*
 * Maps Course objects to and from rows of the "Course" table keyed by its "id" column, on top of
 * EntityTable. fromCursor reads the cursor's current row into a Course, and toContentValues builds
 * the values to write. One shared instance comes from getInstance. Categories are stored as a
 * single comma-joined string and needupdate as 1 or 0.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.block.cms.model.Course;

import java.util.ArrayList;
import java.util.Arrays;

public class CourseTable extends EntityTable<Course> implements BaseColumns {
	public static final String TAG = CourseTable.class.getName();
	/**
	 * Columns handed to EntityTable; _ID comes first and is the only one toContentValues leaves
	 * out.
	 */
	public static final String[] columns = new String[] { _ID,
			"id", "title", "categories", "description", "copyrightinfo",
			"publishedat", "translatedtitle", "coverurl", "levelofdifficulty",
			"diamondprice", "coinprice", "unitslimit", "unitscount", "lessonscount",
			"needupdate" };
	private static CourseTable instance = null;

	public static CourseTable getInstance() {
		if (instance == null) {
			instance = new CourseTable();
		}
		return instance;
	}

	private CourseTable() {
		this("Course", "id", columns);
	}

	protected CourseTable(String tableName, String idColumn, String[] columns) {
		super(tableName, idColumn, columns);
	}

	@Override
	public Course fromCursor(Cursor cursor) {
		// Returns null for a null or empty cursor; otherwise it reads whatever row the cursor is
		// on, so the caller must position it first.
		if ((null == cursor) || (0 == cursor.getCount())) {
			Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}

		Course course = new Course();
		course.setId(cursor.getString(cursor.getColumnIndex("id")));
		course.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		String categoryString = cursor.getString(cursor
				.getColumnIndex("categories"));
		// Null or empty text gives an empty list, and "a,b" gives [a, b]; a category that contains
		// a comma comes back as two.
		course.setCategories(TextUtils.isEmpty(categoryString) ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(categoryString.split(","))));
		course.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		course.setCopyrightInfo(cursor.getString(cursor
				.getColumnIndex("copyrightinfo")));
		course.setPublishedAt(cursor.getLong(cursor
				.getColumnIndex("publishedat")));
		course.setTranslatedTitle(cursor.getString(cursor
				.getColumnIndex("translatedtitle")));
		course.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverurl")));
		course.setLevelOfDifficulty(cursor.getInt(cursor
				.getColumnIndex("levelofdifficulty")));
		course.setDiamondPrice(cursor.getInt(cursor.getColumnIndex("diamondprice")));
		course.setCoinPrice(cursor.getInt(cursor.getColumnIndex("coinprice")));
		course.setUnitsLimit(cursor.getInt(cursor.getColumnIndex("unitslimit")));
		course.setUnitsCount(cursor.getInt(cursor.getColumnIndex("unitscount")));
		course.setLessonsCount(cursor.getInt(cursor.getColumnIndex("lessonscount")));
		// Any stored value other than 1 reads as false.
		course.setNeedUpdate(cursor.getInt(cursor.getColumnIndex("needupdate")) == 1);
		return course;
	}

	@Override
	public ContentValues toContentValues(Course entity) {
		ContentValues values = new ContentValues();
		values.put("id", entity.getId());
		values.put("title", entity.getTitle());
		// Joined with the same comma that fromCursor splits on.
		values.put("categories",
				StringUtils.join(entity.getCategories(), ","));
		values.put("description", entity.getDescription());
		values.put("copyrightinfo", entity.getCopyrightInfo());
		values.put("publishedat", entity.getPublishedAt());
		values.put("translatedtitle", entity.getTranslatedTitle());
		values.put("coverurl", entity.getCoverUrl());
		values.put("levelofdifficulty", entity.getLevelOfDifficulty());
		values.put("diamondprice", entity.getDiamondPrice());
		values.put("coinprice", entity.getCoinPrice());
		values.put("unitslimit", entity.getUnitsLimit());
		values.put("unitscount", entity.getUnitsCount());
		values.put("lessonscount", entity.getLessonsCount());
		values.put("needupdate", entity.isNeedUpdate() ? 1 : 0);
		return values;
	}
}
