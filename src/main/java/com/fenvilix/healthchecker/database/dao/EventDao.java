/*
 * Stores timed events in a SQLite table and answers queries about them, building on BaseDao for
 * the shared schema and the sdf date formatter. addReading is the entry point for new
 * observations. It looks up the newest row of the same type through getLatest, which runs getItems
 * with a limit of one, then either closes that open row with update or adds a new row with insert.
 * An event with no end time counts as open. createStats groups rows by type and state into
 * duration figures, and delete removes rows up to a cutoff start time; both compare dates as the
 * text sdf produces.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventDao extends BaseDao {

    public static final String TAG = "EventDao";
    public static final String TABLE_NAME = "EVENT_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_STATE = "STATE";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";

    /**
     * Window inside which a second open event of the same type is treated as a repeat of the open
     * one; 60 minutes gives 3,600,000 ms in the derived constant below.
     */
    public static final int UNIQUE_RESOLUTION_MINS = 60;
    public static final int UNIQUE_RESOLUTION_MILLISECONDS = UNIQUE_RESOLUTION_MINS * 60 * 1000;
    

    public EventDao(Context context){
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    /**
     * END_TIME is the only date column left nullable; a null there is how an open event is stored
     * and how addReading recognises it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TYPE + " text not null," +
            COLUMN_STATE + " text not null," +
            COLUMN_START_TIME + " datetime not null," +
            COLUMN_END_TIME + " datetime," +
            COLUMN_DURATION + " int" +
            ");";

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    /**
     * Synchronized on this instance, so the read of the latest row and the write that depends on
     * it don't interleave with another addReading call on the same dao. Returns false when the
     * reading is rejected or a write fails, and true otherwise, including when an ending event
     * finds the latest row already closed and nothing is written.
     */
    public synchronized boolean addReading(Event event){

        Event latest = getLatest(event.type);

        // An event carrying an end time is a closing signal: it is never stored itself and only
        // closes the latest open row of its type.
        if(event.endTime != null){
            if(latest != null) {
                if (latest.endTime == null) {
                    // close the open event now
                    latest.endTime = new Date();
                    latest.duration = MeasurementUtils.calcDuration(latest.startTime, latest.endTime);
                    return update(latest);
                }
            } else {
                // if we have no event for this type its weird
                return false;
            }
        } else {
            // A new open event is only checked against an open latest row; if the latest row is
            // closed or absent, the event is inserted straight away.
            if(latest != null && latest.endTime == null){
                // see if its within the resolution window
                if(event.startTime.getTime() <= latest.startTime.getTime() + UNIQUE_RESOLUTION_MILLISECONDS){
                    return false;
                }
            }
            // Insert failures are logged inside insert, and addReading returns false.
            return insert(event) != -1;
        }

        // Reached only when the latest row of this type is already closed, so the end signal has
        // nothing to close.
        return true;
    }

    /**
     * Builds one EventStats per type and state pair over rows started at or before the cutoff,
     * keyed by TYPE and STATE joined with a dash, so type A in state B is keyed "A-B". Returns
     * null if the query or reading fails, and an empty map when no rows match.
     */
    public HashMap<String, EventStats> createStats(Date recordsBefore){
        Cursor cursor = null;
        HashMap<String, EventStats> statsMap;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            statsMap = new HashMap<>();
            // group by 1 groups on the first selected expression, the joined key, so each pair
            // yields exactly one row.
            cursor = db.rawQuery("select " +
                    COLUMN_TYPE + "||'-'||" +COLUMN_STATE+ ", count(*), sum(" + COLUMN_DURATION
                    + "), min(" + COLUMN_DURATION
                    + "), max(" + COLUMN_DURATION
                    + "), avg(" + COLUMN_DURATION
                    + ") from " + TABLE_NAME + " where " + COLUMN_START_TIME + " <= ? group by 1",
                    new String[]{sdf.format(recordsBefore)});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                EventStats stats = new EventStats();
                stats.count = cursor.getInt(1);
                stats.total = cursor.getInt(2);
                stats.min = cursor.getInt(3);
                stats.max = cursor.getInt(4);
                // avg comes back as a real and getInt keeps only its integer part, so an average
                // of 12.5 is stored as 12.
                stats.avg = cursor.getInt(5);

                statsMap.put(cursor.getString(0), stats);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return statsMap;
    }

     /**
      * Removes events whose start time is at or before the cutoff and returns how many went; a
      * failure is logged and reported as 0, the same as deleting nothing.
      */
     public int delete(Date recordsBefore){
         try {
             SQLiteDatabase db = schema.getWritableDatabase();
             return db.delete(TABLE_NAME, COLUMN_START_TIME + "<= ?", new String[]{sdf.format(recordsBefore)});
         } catch (Exception e) {
             Log.d(TAG, e.getMessage(), e);
         }
         return 0;
     }

    /**
     * Returns events of one type, newest start first, at most number of them, or all when number
     * is zero or negative. Any failure, including an unparseable date or an unknown state name,
     * drops the whole result and returns null rather than a partial list.
     */
    public List<Event> getItems(Event.Type type, int number){
        Cursor cursor = null;
        List<Event> events;
        try {

            SQLiteDatabase db = schema.getReadableDatabase();
            events = new ArrayList<>();
            cursor = db.rawQuery("select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_STATE + "," +
                    COLUMN_START_TIME + "," +
                    COLUMN_END_TIME + "," +
                    COLUMN_DURATION +
                    " from " + TABLE_NAME + " where upper(" + COLUMN_TYPE + ") = ? order by " + COLUMN_START_TIME + " desc" +
                    (number > 0 ? " limit " + number : ""),
                    new String[]{type + ""});
            for(int i=0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                // The type column is not read back; each event takes the requested type.
                Event event = new Event(type);
                event.id = cursor.getLong(0);
                event.state =  Event.State.valueOf(cursor.getString(2));
                event.startTime = sdf.parse(cursor.getString(3));
                String date = cursor.getString(4);
                // A null END_TIME stays a null endTime, which keeps the row open for addReading.
                if(date != null) {
                    event.endTime = sdf.parse(date);
                }
                event.duration = cursor.getInt(5);
                events.add(event);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Returns the event of this type with the latest start time, or null both when none exists and
     * when the read failed.
     */
    public Event getLatest(Event.Type type){
        List<Event> events = getItems(type, 1);
        if(events == null || events.size() == 0){
            return null;
        } else {
            return events.get(0);
        }
    }

    /**
     * Writes a new row, stores the generated id on the event and returns it. SQLiteDatabase.insert
     * yields -1 on failure; an exception also returns -1, but then event.id is left untouched.
     */
    public long insert(Event event){
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_TYPE, event.type.toString());
            values.put(COLUMN_STATE, event.state.toString());
            values.put(COLUMN_START_TIME, sdf.format(event.startTime));
            // Leaving END_TIME out stores null, which marks the event open.
            if(event.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(event.endTime));
            }
            values.put(COLUMN_DURATION, event.duration);

            event.id = db.insert(TABLE_NAME, null, values);
            return event.id;
        }catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return -1;
    }

    /**
     * Rewrites every column of the row whose ID matches event.id and returns true only if a row
     * changed.
     */
    public boolean update(Event event){
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_TYPE, event.type.toString());
            values.put(COLUMN_STATE, event.state.toString());
            values.put(COLUMN_START_TIME, sdf.format(event.startTime));
            // A null endTime is skipped rather than written, so update never clears an end time
            // already stored.
            if(event.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(event.endTime));
            }
            values.put(COLUMN_DURATION, event.duration);

            return db.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{event.id+""}) > 0;
        }catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return false;
    }
}
