/*
 * Persists battery data on the device in one SQLite database through Android's SQLiteOpenHelper,
 * with three tables: a health record kept at a fixed id, journey sessions and discharge samples.
 * Each public method gets its own database handle from getReadableDatabase or getWritableDatabase
 * and runs one statement or query. It maps cursor columns to or from HealthPojo, JourneyPojo or
 * DischargePojo by the column-name constants declared at the top. Most methods catch every
 * exception and return their initial value (0, an empty list or a pojo with default fields), so
 * callers cannot tell a failure from an empty result. The journey and discharge readers apply part
 * of their filtering in Java after the query.
 */
package com.pelritix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, and raising it
     * runs onUpgrade, which drops all three tables and their rows. onCreate runs only when the
     * file is first created, so a change to the CREATE statements below reaches existing installs
     * only through a bump here.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "btg_db";

    /**
     * insertHealth and updateHealthRecord both target id 1 in this table.
     */
    public static final String TABLE_BATTERY_HEALTH = "battery_health";
    /**
     * One id column name shared by all three tables.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_HEALTH = "health";
    public static final String KEY_CURRENT_CAPACITY = "current_capacity";
    public static final String KEY_REASON = "reason";
    /**
     * Holds the long passed through HealthPojo's getDateEpoch and setDateEpoch.
     */
    public static final String KEY_DATE_TIME = "date";

    public static final String TABLE_BATTERY_JOURNEY_DATA = "battery_journey_data";
    public static final String KEY_JOURNEY_DATA_POINT_COUNT = "data_point_count";
    public static final String KEY_START_BATTERY_LEVEL = "start_l";
    public static final String KEY_END_BATTERY_LEVEL = "end_l";
    public static final String KEY_SESSION_CAPACITY = "capacity";
    /**
     * getValidJourneyRecord keeps only journey rows where this column equals 1.
     */
    public static final String KEY_BATTERY_STATUS = "status";
    public static final String KEY_JOUNERY_START_TIME = "start_t";
    public static final String KEY_JOUNERY_END_TIME = "end_t";

    public static final String TABLE_BATTERY_DISCHARGE_DATA = "battery_discharge_data";
    /**
     * getAllBatteryLevelRecords returns the distinct values of this column, and
     * getAllDischargeRecords selects rows by it.
     */
    public static final String KEY_DISCHARGE_BATTERY_LEVEL = "discharge_start_l";
    /**
     * Both discharge readers select only rows where this column is 0.
     */
    public static final String KEY_DISCHARGE_BATTERY_STATUS = "discharge_status";
    public static final String KEY_DISCHARGE_BATTERY_CURRENT = "discharge_current";
    public static final String KEY_DISCHARGE_START_TIME = "discharge_start_t";

    /**
     * The id is INTEGER PRIMARY KEY without AUTOINCREMENT. The explicit id 1 from insertHealth is
     * stored as given, and a second insert with the same id breaks the key constraint.
     */
    public static final String CREATE_TABLE_HEALTH = "CREATE TABLE "
            + TABLE_BATTERY_HEALTH + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_HEALTH + " INTEGER,"
            + KEY_CURRENT_CAPACITY + " INTEGER,"
            + KEY_REASON + " INTEGER,"
            + KEY_DATE_TIME + " INTEGER" + ")";

    /**
     * AUTOINCREMENT lets SQLite assign ids. insertJourney's return value is the only place a
     * caller receives one, because JourneyPojo has no id field.
     */
    public static final String CREATE_TABLE_JOURNEY = "CREATE TABLE "
            + TABLE_BATTERY_JOURNEY_DATA + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_JOURNEY_DATA_POINT_COUNT + " INTEGER,"
            + KEY_START_BATTERY_LEVEL + " INTEGER,"
            + KEY_END_BATTERY_LEVEL + " INTEGER,"
            + KEY_SESSION_CAPACITY + " DOUBLE,"
            + KEY_BATTERY_STATUS + " INTEGER,"
            + KEY_JOUNERY_START_TIME + " INTEGER,"
            + KEY_JOUNERY_END_TIME + " INTEGER" + ")";

    /**
     * The start time column is INTEGER but is written and read through a Java int, while the
     * current is stored as DOUBLE.
     */
    public static final String CREATE_TABLE_DISCHARGE = "CREATE TABLE "
            + TABLE_BATTERY_DISCHARGE_DATA + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_DISCHARGE_BATTERY_LEVEL + " INTEGER,"
            + KEY_DISCHARGE_BATTERY_STATUS + " INTEGER,"
            + KEY_DISCHARGE_BATTERY_CURRENT + " DOUBLE,"
            + KEY_DISCHARGE_START_TIME + " INTEGER" + ")";

    /**
     * SQLiteOpenHelper opens or creates the file lazily, so nothing touches disk until the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created in this order. An exception from any statement skips the ones
        // after it and is swallowed, and later queries against a missing table then fall into
        // their own catch blocks and return defaults.
        try {
            db.execSQL(CREATE_TABLE_HEALTH);
            db.execSQL(CREATE_TABLE_JOURNEY);
            db.execSQL(CREATE_TABLE_DISCHARGE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops every table whatever oldVersion is, discarding all stored rows, then rebuilds
            // the current schema through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERY_HEALTH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERY_JOURNEY_DATA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BATTERY_DISCHARGE_DATA);
            onCreate(db);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the new rowid, or -1 when SQLiteDatabase.insert reports a failure such as an
     * existing row with id 1. It returns 0 only if an exception is thrown before the insert
     * completes.
     */
    public long insertHealth(HealthPojo healthPojo) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Fixed id 1: once one insert succeeds, later calls fail on the primary key until that
            // row is deleted, and updateHealthRecord is the path that changes it.
            values.put(KEY_ID, 1);
            values.put(KEY_HEALTH, healthPojo.getBatteryHealth());
            values.put(KEY_CURRENT_CAPACITY, healthPojo.getCurrentCapacity());
            values.put(KEY_REASON, healthPojo.getReason());
            values.put(KEY_DATE_TIME, healthPojo.getDateEpoch());

            id = db.insert(TABLE_BATTERY_HEALTH, null, values);
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Loads the health row with the given id. With no match, moveToFirst leaves the cursor before
     * the first row and the first getInt throws. The outer catch then takes it, so a HealthPojo
     * with every field 0 is returned.
     */
    public HealthPojo getHealthRecord(int id) {
        HealthPojo healthPojo = new HealthPojo();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_HEALTH + " WHERE "
                    + KEY_ID + " = " + id;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // The finally block closes the cursor even when a column read throws, before the outer
            // catch swallows the exception.
            try {
                if (cursor != null) {
                    cursor.moveToFirst();
                }

                healthPojo.setBatteryHealth(cursor.getInt(cursor.getColumnIndex(KEY_HEALTH)));
                healthPojo.setCurrentCapacity(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_CAPACITY)));
                healthPojo.setReason(cursor.getInt(cursor.getColumnIndex(KEY_REASON)));
                healthPojo.setDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_DATE_TIME)));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }
        return healthPojo;
    }

    /**
     * Reads every health row in table order without its id, and returns an empty list when the
     * table is empty or any read fails.
     */
    public List<HealthPojo> getAllHealthRecord() {
        List<HealthPojo> healthPojos = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_HEALTH;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // moveToFirst returns false on an empty result, so the do-while body never reads from
            // an empty cursor.
            if (cursor.moveToFirst()) {
                do {
                    HealthPojo healthPojo = new HealthPojo();

                    healthPojo.setBatteryHealth(cursor.getInt(cursor.getColumnIndex(KEY_HEALTH)));
                    healthPojo.setCurrentCapacity(cursor.getInt(cursor.getColumnIndex(KEY_CURRENT_CAPACITY)));
                    healthPojo.setReason(cursor.getInt(cursor.getColumnIndex(KEY_REASON)));
                    healthPojo.setDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_DATE_TIME)));

                    healthPojos.add(healthPojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return healthPojos;
    }

    /**
     * Counts rows by running SELECT * and calling getCount on the cursor, and returns 0 on any
     * exception.
     */
    public int getHealthCount() {
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM " + TABLE_BATTERY_HEALTH;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Overwrites the fields of row id 1 with whatever the pojo holds. It returns the number of
     * rows changed, which is 0 when row 1 does not exist yet (insertHealth must have run first) or
     * when an exception is thrown.
     */
    public int updateHealthRecord(HealthPojo healthPojo) {
        int id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_HEALTH, healthPojo.getBatteryHealth());
            values.put(KEY_CURRENT_CAPACITY, healthPojo.getCurrentCapacity());
            values.put(KEY_REASON, healthPojo.getReason());
            values.put(KEY_DATE_TIME, healthPojo.getDateEpoch());

            id = db.update(TABLE_BATTERY_HEALTH, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(1)});
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Deletes the health row with this id. Passing 1 clears the fixed row, so insertHealth can
     * succeed again.
     */
    public void deleteHealthDb(long id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_BATTERY_HEALTH, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends a journey row and returns its SQLite-assigned id, -1 when the insert fails, or 0 if
     * an exception is thrown first.
     */
    public long insertJourney(JourneyPojo journeyPojo) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_JOURNEY_DATA_POINT_COUNT, journeyPojo.getJourneyCount());
            values.put(KEY_START_BATTERY_LEVEL, journeyPojo.getStartBatteryLevel());
            values.put(KEY_END_BATTERY_LEVEL, journeyPojo.getEndBatteryLevel());
            values.put(KEY_SESSION_CAPACITY, journeyPojo.getSessionCapacity());
            values.put(KEY_BATTERY_STATUS, journeyPojo.getBatteryStatus());
            values.put(KEY_JOUNERY_START_TIME, journeyPojo.getJouneyStartDateEpoch());
            values.put(KEY_JOUNERY_END_TIME, journeyPojo.getJouneyEndDateEpoch());

            id = db.insert(TABLE_BATTERY_JOURNEY_DATA, null, values);
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Returns every journey row in table order. Row ids are not carried into the pojos.
     */
    public List<JourneyPojo> getAllJouneryRecord() {
        List<JourneyPojo> journeyPojos = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_JOURNEY_DATA;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    JourneyPojo journeyPojo = new JourneyPojo();

                    journeyPojo.setJourneyCount(cursor.getInt(cursor.getColumnIndex(KEY_JOURNEY_DATA_POINT_COUNT)));
                    journeyPojo.setStartBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_START_BATTERY_LEVEL)));
                    journeyPojo.setEndBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_END_BATTERY_LEVEL)));
                    journeyPojo.setSessionCapacity(cursor.getDouble(cursor.getColumnIndex(KEY_SESSION_CAPACITY)));
                    journeyPojo.setBatteryStatus(cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_STATUS)));
                    journeyPojo.setBatteryStatus(cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_STATUS)));
                    journeyPojo.setJouneyStartDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_START_TIME)));
                    journeyPojo.setJouneyEndDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_END_TIME)));

                    journeyPojos.add(journeyPojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return journeyPojos;
    }

    /**
     * Returns status-1 journeys whose level rise is at least minBatteryDisp and whose duration in
     * whole hours is at most maxTime. The status test runs in SQL, and the other two run in Java
     * for each row.
     */
    public List<JourneyPojo> getValidJourneyRecord(int minBatteryDisp, int maxTime) {
        List<JourneyPojo> journeyPojos = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_JOURNEY_DATA + " where " + KEY_BATTERY_STATUS + " = 1";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    JourneyPojo journeyPojo = new JourneyPojo();

                    journeyPojo.setJourneyCount(cursor.getInt(cursor.getColumnIndex(KEY_JOURNEY_DATA_POINT_COUNT)));
                    journeyPojo.setStartBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_START_BATTERY_LEVEL)));
                    journeyPojo.setEndBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_END_BATTERY_LEVEL)));
                    journeyPojo.setSessionCapacity(cursor.getDouble(cursor.getColumnIndex(KEY_SESSION_CAPACITY)));
                    journeyPojo.setBatteryStatus(cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_STATUS)));
                    journeyPojo.setJouneyStartDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_START_TIME)));
                    journeyPojo.setJouneyEndDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_END_TIME)));

                    int startLevel = journeyPojo.getStartBatteryLevel();
                    int endLevel = journeyPojo.getEndBatteryLevel();
                    // End minus start, so a level fall gives a negative value that fails any
                    // non-negative minBatteryDisp. Example: start 20 and end 80 give 60, which
                    // passes a minBatteryDisp of 50.
                    int diffLevel = (endLevel - startLevel);

                    long startTimeEpoch = journeyPojo.getJouneyStartDateEpoch();
                    long endTimeEpoch = journeyPojo.getJouneyEndDateEpoch();
                    long diffTimeEpoch = endTimeEpoch - startTimeEpoch;

                    // Integer division by 3,600,000 truncates toward zero. A gap of 9,000,000
                    // between the epochs gives 2, so that span passes a maxTime of 2. An end
                    // earlier than the start gives a gap of 0 or less, which passes any
                    // non-negative maxTime.
                    long diffTimeHour = (diffTimeEpoch / (60 * 60 * 1000));

                    if (diffLevel >= minBatteryDisp && diffTimeHour <= maxTime) {
                        journeyPojos.add(journeyPojo);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return journeyPojos;
    }

    /**
     * Applies the same whole-hour duration test as getValidJourneyRecord, but to all journeys,
     * with no status or level check.
     */
    public List<JourneyPojo> getValidTimeRangeJourneyRecord(int maxTime) {
        List<JourneyPojo> journeyPojos = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_JOURNEY_DATA;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    JourneyPojo journeyPojo = new JourneyPojo();

                    journeyPojo.setJourneyCount(cursor.getInt(cursor.getColumnIndex(KEY_JOURNEY_DATA_POINT_COUNT)));
                    journeyPojo.setStartBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_START_BATTERY_LEVEL)));
                    journeyPojo.setEndBatteryLevel(cursor.getInt(cursor.getColumnIndex(KEY_END_BATTERY_LEVEL)));
                    journeyPojo.setSessionCapacity(cursor.getDouble(cursor.getColumnIndex(KEY_SESSION_CAPACITY)));
                    journeyPojo.setBatteryStatus(cursor.getInt(cursor.getColumnIndex(KEY_BATTERY_STATUS)));
                    journeyPojo.setJouneyStartDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_START_TIME)));
                    journeyPojo.setJouneyEndDateEpoch(cursor.getLong(cursor.getColumnIndex(KEY_JOUNERY_END_TIME)));

                    long startTimeEpoch = journeyPojo.getJouneyStartDateEpoch();
                    long endTimeEpoch = journeyPojo.getJouneyEndDateEpoch();
                    long diffTimeEpoch = endTimeEpoch - startTimeEpoch;

                    long diffTimeHour = (diffTimeEpoch / (60 * 60 * 1000));

                    if (diffTimeHour <= maxTime) {
                        journeyPojos.add(journeyPojo);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return journeyPojos;
    }

    /**
     * Counts journey rows the same way getHealthCount counts health rows, returning 0 on any
     * exception.
     */
    public int getJouneryCount() {
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM " + TABLE_BATTERY_JOURNEY_DATA;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Replaces every column of the journey row with this id. It returns the number of rows
     * updated, which is 0 when the id is absent or an exception is thrown.
     */
    public int updateJouneyRecord(JourneyPojo journeyPojo, int id) {
        int ids = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_JOURNEY_DATA_POINT_COUNT, journeyPojo.getJourneyCount());
            values.put(KEY_START_BATTERY_LEVEL, journeyPojo.getStartBatteryLevel());
            values.put(KEY_END_BATTERY_LEVEL, journeyPojo.getEndBatteryLevel());
            values.put(KEY_SESSION_CAPACITY, journeyPojo.getSessionCapacity());
            values.put(KEY_BATTERY_STATUS, journeyPojo.getBatteryStatus());
            values.put(KEY_JOUNERY_START_TIME, journeyPojo.getJouneyStartDateEpoch());
            values.put(KEY_JOUNERY_END_TIME, journeyPojo.getJouneyEndDateEpoch());

            ids = db.update(TABLE_BATTERY_JOURNEY_DATA, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        }
        return ids;
    }

    /**
     * Deletes one journey by id, and has no effect when the id is absent.
     */
    public void deleteJouneryDb(long id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_BATTERY_JOURNEY_DATA, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends one discharge sample and returns its id, -1 on an insert failure or 0 on an
     * exception. epochTime is an int, so only values in int range are stored and read back.
     */
    public long insertDischargeData(int startLevel, int status, double discharge, int epochTime) {
        long id = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_DISCHARGE_BATTERY_LEVEL, startLevel);
            values.put(KEY_DISCHARGE_BATTERY_STATUS, status);
            values.put(KEY_DISCHARGE_BATTERY_CURRENT, discharge);
            values.put(KEY_DISCHARGE_START_TIME, epochTime);

            id = db.insert(TABLE_BATTERY_DISCHARGE_DATA, null, values);
        } catch (Exception ignored) {
        }
        return id;
    }

    /**
     * Returns each distinct start level among status-0 discharge rows, in first-seen order. For
     * example, rows at 50, 50 and 40 give [50, 40]. The contains check scans the list for every
     * row.
     */
    public List<Integer> getAllBatteryLevelRecords() {
        List<Integer> batteryLevels = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_DISCHARGE_DATA + " where " + KEY_DISCHARGE_BATTERY_STATUS + " = 0";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int startLevel = cursor.getInt(cursor.getColumnIndex(KEY_DISCHARGE_BATTERY_LEVEL));
                    if (!batteryLevels.contains(startLevel)){
                        batteryLevels.add(startLevel);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return batteryLevels;
    }

    /**
     * Returns the current and time of status-0 discharge rows at the given start level, in table
     * order. Level and status are not copied into the pojos.
     */
    public List<DischargePojo> getAllDischargeRecords(int startLevel) {
        List<DischargePojo> dischargePojos = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_BATTERY_DISCHARGE_DATA + " where " +
                    KEY_DISCHARGE_BATTERY_STATUS + " = 0 AND " + KEY_DISCHARGE_BATTERY_LEVEL + " = " + startLevel;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    DischargePojo dischargePojo = new DischargePojo();

                    dischargePojo.setCurrent(cursor.getDouble(cursor.getColumnIndex(KEY_DISCHARGE_BATTERY_CURRENT)));
                    dischargePojo.setEpochTime(cursor.getInt(cursor.getColumnIndex(KEY_DISCHARGE_START_TIME)));

                    dischargePojos.add(dischargePojo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return dischargePojos;
    }

    /**
     * A null where clause makes the delete match every discharge row.
     */
    public void deleteDischargeDb() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_BATTERY_DISCHARGE_DATA, null, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other database methods this has no try block, so a failure to open the database
     * propagates to the caller. getReadableDatabase may open the database only for it to be closed
     * at once.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Formats the current moment as year-month-day hour:minute:second in 24-hour time, using the
     * default locale and time zone. A new SimpleDateFormat is created per call, so no instance is
     * shared between threads.
     */
    public final String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
