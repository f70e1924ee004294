/*
 * Opens and versions the local SQLite file through one shared helper. onCreate builds two tables,
 * each with an autoincrement id and one blob column for a serialized object. Any version change
 * drops both tables and rebuilds them empty, so every stored row is lost on upgrade.
 */
package com.vallenia.project.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：登录用户信息表和运行时信息表，每表一列存序列化后的对象
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vallenia.db";
    private static final int DB_VERSION = 1;

    /**
     * The single shared helper, created lazily on the first getInstens call and kept for the life
     * of the process.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads cannot both create a helper. The application context is
     * stored so that no Activity passed in is held by the static instance.
     */
    public static synchronized DBHelper getInstens(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a row in sqlite_sequence, which RuntimeInfoDB resets after clearing.
        db.execSQL("create table if not exists " + LoginUserInfoDB.TABLE
                + " (_id integer primary key autoincrement, " + LoginUserInfoDB.COLUMN + " blob)");
        // The runtime table's name and column are written as literals here, so code that reads or
        // writes that table must use the same strings.
        db.execSQL("create table if not exists runtimetable"
                + " (_id integer primary key autoincrement, runtimetabledata blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because both tables are dropped, an upgrade clears the saved login and runtime rows
        // rather than migrating them.
        db.execSQL("drop table if exists " + LoginUserInfoDB.TABLE);
        db.execSQL("drop table if exists runtimetable");
        onCreate(db);
    }
}
