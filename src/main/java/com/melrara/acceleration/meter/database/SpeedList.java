/*
 * Holds one detail row of a run: a speed limit and the duration taken to reach it, linked to its
 * summary row through id_max. Its static constants give the table name, column names and CREATE
 * statement that CRUD and DatabaseHelper use to build queries and the schema.
 */
package com.melrara.acceleration.meter.database;

public class SpeedList {
    public static final String TABLE_SPEED_LIST = "speed_list";

    public static final String ID = "id";
    public static final String ID_MAX = "id_max";
    public static final String LIMIT = "limit_speed";
    public static final String DURATION = "duration";

    private int id;
    private long id_max;
    private int limit;
    private String duration;

    /**
     * Id_max is a plain INTEGER column, so the database itself does not remove these rows when
     * their summary row is deleted.
     */
    public static final String CREATE_TABLE_SPEED_LIST =
            "CREATE TABLE "+TABLE_SPEED_LIST+"("
            + ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ID_MAX+" INTEGER, "
            + LIMIT+ " INTEGER, "
            + DURATION+ " TEXT" + ")";

    public SpeedList() { }

    /**
     * The int id_max is widened to the long field.
     */
    public SpeedList(int id_max, int limit, String duration ) {
        this.id_max = id_max;
        this.limit = limit;
        this.duration = duration;
    }

    /**
     * Id_max stays 0 here until setId_max is called.
     */
    public SpeedList(int limit, String duration ) {
        this.limit = limit;
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId_max(long id_max) {
        this.id_max = id_max;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public long getId_max() {
        return id_max;
    }

    public int getLimit() {
        return limit;
    }

    public String getDuration() {
        return duration;
    }


    @Override
    public String toString() {
        // For limit 100 and duration "4.2" this gives "0 - 100     |     4.2s".
        return "0 - "+ limit+"     |     "+duration+"s";
    }
}
