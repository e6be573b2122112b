/*
 * Stores speed runs in two SQLite tables through DatabaseHelper: one summary row per run in
 * speeds_max, and detail rows in speed_list that point to it through id_max. The row id returned
 * by insertSpeedsMax is the key that insertSpeedList writes into id_max and that
 * getAllFromSpeedListByMaxId and deleteSpeedList filter on. Each method opens a database from the
 * helper, does one insert, query or delete, and closes it, so no connection is held between calls.
 */
package com.melrara.acceleration.meter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CRUD {

    /**
     * Creates the schema on first open and recreates it on a version change; every method takes
     * its database from here.
     */
    private DatabaseHelper dbHelper;

    public CRUD(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    // ------------------------ SpeedMax methods ----------------//

    public long insertSpeedsMax(SpeedsMax sm) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Id and the data column are not put here, so SQLite fills them from AUTOINCREMENT and the
        // CURRENT_TIMESTAMP default.
        ContentValues values = new ContentValues();
        values.put(SpeedsMax.LIMIT,sm.getLimit());
        values.put(SpeedsMax.UNIT,sm.getUnit());
        values.put(SpeedsMax.DURATION, sm.getDuration());
        values.put(SpeedsMax.STATUS, sm.getStatus());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long lastInsertedId = db.insert(SpeedsMax.TABLE_SPEEDS_MAX,null,values);

        db.close();

        return lastInsertedId;
    }

    // ------------------------ SpeedList methods ----------------//

    public long insertSpeedList(SpeedList sl, long idMax) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The summary row id ties this detail row to its run.
        values.put(SpeedList.ID_MAX,idMax);
        values.put(SpeedList.LIMIT,sl.getLimit());
        values.put(SpeedList.DURATION, sl.getDuration());

        long lastInsertedId = db.insert(SpeedList.TABLE_SPEED_LIST,null,values);

        db.close();

        return lastInsertedId;
    }

    // ------------------------ Selection methods ----------------//

    public ArrayList<SpeedsMax> getAllFromSpeedsMax(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + SpeedsMax.TABLE_SPEEDS_MAX;

        ArrayList<SpeedsMax> speedMaxList = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty result moveToFirst returns false, so the loop is skipped and an empty list
        // is returned.
        if(cursor.moveToFirst()) {
            do {
                SpeedsMax speed = new SpeedsMax();

                // The integer id is read as text and parsed back to int.
                speed.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SpeedsMax.ID))));
                speed.setLimit(cursor.getInt(cursor.getColumnIndex(SpeedsMax.LIMIT)));
                speed.setUnit(cursor.getString(cursor.getColumnIndex(SpeedsMax.UNIT)));
                speed.setDuration(cursor.getString(cursor.getColumnIndex(SpeedsMax.DURATION)));
                // This column holds the text that SQLite's CURRENT_TIMESTAMP default wrote, in
                // UTC.
                speed.setTimestamp(cursor.getString(cursor.getColumnIndex(SpeedsMax.TIMESTAMP)));
                speed.setStatus(cursor.getInt(cursor.getColumnIndex(SpeedsMax.STATUS)));

                speedMaxList.add(speed);

            } while (cursor.moveToNext());
        }

        // The cursor is closed before its database.
        cursor.close();
        db.close();

        return speedMaxList;
    }

    public ArrayList<SpeedList> getAllFromSpeedListByMaxId(long maxId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // For maxId 7 this builds "SELECT * FROM speed_list WHERE id_max = 7".
        String selectQuery = "SELECT * FROM " + SpeedList.TABLE_SPEED_LIST + " WHERE " + SpeedList.ID_MAX +
                " = " + maxId;

        ArrayList<SpeedList> speedList = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()) {
            do {
                SpeedList speed = new SpeedList();

                speed.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SpeedList.ID))));
                speed.setId_max(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SpeedList.ID_MAX))));
                speed.setLimit(cursor.getInt(cursor.getColumnIndex(SpeedList.LIMIT)));
                speed.setDuration(cursor.getString(cursor.getColumnIndex(SpeedList.DURATION)));

                speedList.add(speed);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return speedList;
    }

    // ------------------------ Delete methods ----------------//

    public void deleteSpeedMax(long id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the summary row goes; its detail rows stay until deleteSpeedList is called with the
        // same id.
        db.delete(SpeedsMax.TABLE_SPEEDS_MAX, SpeedsMax.ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteSpeedList(long maxId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every detail row of one run, for example all rows whose id_max is 7; if no row
        // matches, nothing changes.
        db.delete(SpeedList.TABLE_SPEED_LIST,SpeedList.ID_MAX+ " = ?", new String[]{String.valueOf(maxId)});
        db.close();
    }

    // --------------------------- Update methods ------------------------- //

    public void update(int id, String speed,String time) {
    }

    public void deleteAllRecords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes all rows, but SQLite's AUTOINCREMENT counters are kept, so
        // new ids continue from the old highest.
        db.delete(SpeedsMax.TABLE_SPEEDS_MAX, null,null);
        db.delete(SpeedList.TABLE_SPEED_LIST, null,null);

        db.close();
    }
}
