/*
 * Holds the SQL that creates the lesson-content and user-progress tables, plus a routine that
 * drops the user-side ones. onCreate works on an SQLiteDatabase handed in by its caller and runs
 * one CREATE TABLE per table. clearUserTables goes through the DatabaseHelper singleton instead.
 * getInstance creates one stateless instance lazily and returns it afterward.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

public class LessonDatabaseSchema {
    static private LessonDatabaseSchema lessonDatabaseSchema;
    private LessonDatabaseSchema(){

    }
    public static LessonDatabaseSchema getInstance(){
        if(lessonDatabaseSchema == null){
            lessonDatabaseSchema = new LessonDatabaseSchema();
        }
        return lessonDatabaseSchema;
    }
    /**
     * Creates 13 tables without IF NOT EXISTS, so the database must not already have them. A table
     * that is already present makes execSQL throw an SQLException, and the statements after it do
     * not run.
     */
    public void onCreate(SQLiteDatabase db) {
        // Content tables keep a text id column beside the autoincrement _id, and link columns such
        // as lessonId, unitId and courseid refer to those ids.
        db.execSQL("create table Act (_id integer primary key autoincrement, id text, acttype integer, lessonId text, lessonorder integer  )");
        db.execSQL("create table ActTeaching (_id integer primary key autoincrement, text text, avatarfilename text, video text, audio text, picture text, lessonId integer, actId text  )");
        db.execSQL("create table Course (_id integer primary key autoincrement, id text, title text, categories text, description text, copyrightinfo text, publishedat integer, translatedtitle text, coverurl text, levelofdifficulty integer, diamondprice integer, coinprice integer, unitslimit integer, unitscount integer, lessonscount integer, needupdate integer  )");
        // DirtyBody and UserActDialogueAudio key rows by increasedid instead of _id. Each
        // DirtyBody row stores an HTTP URL, method and body for a resource, plus batching columns.
        db.execSQL("create table DirtyBody (increasedid integer PRIMARY KEY autoincrement, type text, resourceid text, keyfield text, supportbatch integer ,batchkeyfield text, body text , httpurl text , httpmethod text   )");
        db.execSQL("create table Lesson (_id integer primary key autoincrement, id text, title text, translatedtitle text, description text, coverUrl text, packageurl text, activitiescount integer, sentencecount integer, lessonorder integer, unitId text  )");
        db.execSQL("create table NameValuePair (_id integer primary key autoincrement, _name text, _value text  )");
        db.execSQL("create table Sentence (_id integer primary key autoincrement, id text, text text, spokenText text, translatedText text, avatarFilename text, lessonId integer, actId text, acttype integer, ipatext text, role text  )");
        db.execSQL("create table Unit (_id integer primary key autoincrement, id text, title text, translatedtitle text, _order integer ,description text , coverurl text,  courseid text   )");
        db.execSQL("create table UserActDialog (_id integer primary key autoincrement, activityid text, details text, score integer, audiourl text, audioscore integer, playedAt integer, courseid integer, unitid text, lessonid text, auidopath text  )");
        db.execSQL("create table UserCourse (_id integer primary key autoincrement, courseid text, lastplayedat integer, finishedunitscount integer, finishedlessonscount integer, needupdate integer  )");
        db.execSQL("create table UserLesson (_id integer primary key autoincrement, lessonid text, classroomstep integer, classroomfinished integer   )");
        db.execSQL("create table UserUnit (_id integer primary key autoincrement, courseid text, unitid text, step integer, finishedlessons text  )");
        db.execSQL("create table UserActDialogueAudio (increasedid integer PRIMARY KEY autoincrement, activityid text, details text, score integer, audiourl text, audioscore integer, playedAt integer, courseid integer, unitid text, lessonid text, auidopath text  )");
    }
    /**
     * Drops the progress tables and DirtyBody through DatabaseHelper and leaves content tables
     * such as Course, Lesson and Sentence in place. Nothing here recreates the dropped tables.
     */
    public void clearUserTables() {
        DatabaseHelper.getInstance().dropTable("UserActDialog");
        DatabaseHelper.getInstance().dropTable("UserCourse");
        DatabaseHelper.getInstance().dropTable("UserLesson");
        DatabaseHelper.getInstance().dropTable("UserUnit");
        DatabaseHelper.getInstance().dropTable("DirtyBody");
        DatabaseHelper.getInstance().dropTable("UserActDialogueAudio");
        DatabaseHelper.getInstance().dropTable("UserLesson");
        DatabaseHelper.getInstance().dropTable("UserLesson");
    }
}
