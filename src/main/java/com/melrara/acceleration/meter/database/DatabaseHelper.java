/*
 * Opens the SQLite file "speedometer" at schema version 3. SQLiteOpenHelper calls onCreate when
 * the file has no schema yet and onUpgrade when the stored version is lower. An upgrade drops both
 * tables and builds them again, so stored runs are lost.
 */
package com.melrara.acceleration.meter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";

    private static final String DATABASE_NAME = "speedometer";
    private static final int DATABASE_VERSION = 3;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SpeedsMax.CREATE_TABLE_SPEEDS_MAX);
        db.execSQL(SpeedList.CREATE_TABLE_SPEED_LIST);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SpeedsMax.TABLE_SPEEDS_MAX);
        db.execSQL("DROP TABLE IF EXISTS " + SpeedList.TABLE_SPEED_LIST);

        // After the drops the tables are rebuilt from the same CREATE statements that a fresh
        // install uses.
        onCreate(db);
    }
}
