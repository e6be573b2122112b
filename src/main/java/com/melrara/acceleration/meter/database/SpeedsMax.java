/*
 * Holds one summary row of a run: speed limit, unit, duration, insert time and status. Its static
 * constants give the table name, column names and CREATE statement used by CRUD for inserts and
 * reads and by DatabaseHelper for the schema. Objects built with the four-value constructor are
 * inserted, while objects filled through the setters come back from getAllFromSpeedsMax.
 */
package com.melrara.acceleration.meter.database;

public class SpeedsMax {


    public static final String TABLE_SPEEDS_MAX = "speeds_max";

    public static final String ID = "id";
    /**
     * Limit uses the same column name as SpeedList.LIMIT, but in a different table.
     */
    public static final String LIMIT = "limit_speed";
    public static final String UNIT = "unit";
    public static final String DURATION = "duration";
    /**
     * The timestamp is stored in a column named "data", and getData returns it.
     */
    public static final String TIMESTAMP = "data";
    public static final String STATUS = "status";

    private int id;
    private int limit;
    private String unit;
    private String duration;
    private String timestamp;
    private int status;


    /**
     * The data and status columns have defaults, so a row inserted without them gets the current
     * UTC time and status 0.
     */
    public static final String CREATE_TABLE_SPEEDS_MAX =
            "CREATE TABLE "+TABLE_SPEEDS_MAX+"( "
            +ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            +LIMIT+" INTEGER, "
            +UNIT+" TEXT, "
            +DURATION+" TEXT, "
            +TIMESTAMP
            +" TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            +STATUS+" INTEGER DEFAULT 0" +
            " )";


    public SpeedsMax() { }

    /**
     * Id and timestamp are left unset because the database assigns both on insert.
     */
    public SpeedsMax(int limit, String unit, String duration,  int status) {
        this.limit = limit;
        this.unit = unit;
        this.duration = duration;
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public int getId() {
        return this.id;
    }

    public int getLimit() {
        return this.limit;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getData() {
        return this.timestamp;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // For id 3, limit 100, duration "4.2", timestamp null and status 0 this gives "id=3
        // limit=100 time=4.2 data=null status=0".
        return "id="+id+" limit="+limit+" time="+duration+" data="+timestamp+" status="+status;
    }
}
