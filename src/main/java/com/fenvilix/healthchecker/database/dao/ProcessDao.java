/*
 * Records periodic readings of a process count and a memory figure in a SQLite table, on top of
 * BaseDao's shared schema and sdf formatter. insert and update write single readings, and getItems
 * lists them newest first. createStats reduces all readings up to a cutoff time into one
 * ProcessStats of minimum, maximum and average values. delete removes readings at or before a
 * cutoff; dates in both are compared as the text sdf produces.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.ProcessReading;
import com.fenvilix.healthchecker.stats.dto.ProcessStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcessDao extends BaseDao {

    public static final String TAG = "ProcessDao";
    public static final String TABLE_NAME = "PROCESS_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    public static final String COLUMN_PROCESS_COUNT = "PROCESS_COUNT";
    public static final String COLUMN_MEMORY = "MEMORY";
    

    public ProcessDao(Context context){
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    /**
     * Both value columns are nullable, which is why createStats checks each aggregate for null.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TIMESTAMP + " datetime not null," +
            COLUMN_PROCESS_COUNT + " int null," +
            COLUMN_MEMORY + " long null" +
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
     * Returns a ProcessStats filled from readings timestamped at or before the cutoff, or null if
     * the query fails.
     */
    public ProcessStats createStats(Date recordsBefore){
        Cursor cursor = null;
        ProcessStats stats;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            stats = new ProcessStats();
            // Aggregates without group by always give exactly one row; with no matching readings,
            // every value in that row is null.
            cursor = db.rawQuery("select " +
                            " min(" + COLUMN_PROCESS_COUNT + "), max(" + COLUMN_PROCESS_COUNT + "), avg(" + COLUMN_PROCESS_COUNT +
                            "), min(" + COLUMN_MEMORY + "), max(" + COLUMN_MEMORY + "), avg(" + COLUMN_MEMORY +
                            ") from " + TABLE_NAME + " where " + COLUMN_TIMESTAMP + " <= ?",
                    new String[]{ sdf.format(recordsBefore) });
            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                // A null aggregate leaves the matching ProcessStats field at whatever default it
                // was built with.
                if(!cursor.isNull(0)) {
                    stats.minProcesses = cursor.getInt(0);
                }
                if(!cursor.isNull(1)) {
                    stats.maxProcesses = cursor.getInt(1);
                }
                if(!cursor.isNull(2)) {
                    // The average is a real, so getInt and getLong keep only its integer part;
                    // readings of 3 and 4 processes average 3.5, which is stored as 3.
                    stats.avgProcesses = cursor.getInt(2);
                }
                if(!cursor.isNull(3)) {
                    stats.minMemory = cursor.getLong(3);
                }
                if(!cursor.isNull(4)) {
                    stats.maxMemory = cursor.getLong(4);
                }
                if(!cursor.isNull(5)) {
                    stats.avgMemory = cursor.getLong(5);
                }
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return stats;
    }

     /**
      * Deletes readings timestamped at or before the cutoff and returns the count; any failure is
      * logged and returns 0.
      */
     public int delete(Date recordsBefore){
         try {
             SQLiteDatabase db = schema.getWritableDatabase();
             return db.delete(TABLE_NAME, COLUMN_TIMESTAMP + "<= ?", new String[]{sdf.format(recordsBefore)});
         } catch (Exception e) {
             Log.d(TAG, e.getMessage(), e);
         }
         return 0;
     }

    /**
     * Returns readings newest first, at most number of them, or all when number is zero or
     * negative. Returns null, not a partial list, if any row fails.
     */
    public List<ProcessReading> getItems(int number){
        Cursor cursor = null;
        List<ProcessReading> readings;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            readings = new ArrayList<>();
            cursor = db.rawQuery("select " + COLUMN_ID + ","
                            + COLUMN_TIMESTAMP + ","
                            + COLUMN_PROCESS_COUNT + ","
                            + COLUMN_MEMORY +
                            " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " desc" +
                            (number > 0 ? " limit " + number : ""),
                    null);
            for(int i=0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                ProcessReading reading = new ProcessReading();
                reading.id = cursor.getLong(0);
                reading.timeStamp = sdf.parse(cursor.getString(1));
                reading.processCount = cursor.getInt(2);
                reading.memory = cursor.getLong(3);
                readings.add(reading);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return readings;
    }

    /**
     * Stores the generated id on the reading and returns it, or -1 when the insert fails.
     */
    public long insert(ProcessReading reading){
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TIMESTAMP, sdf.format(reading.timeStamp));
            values.put(COLUMN_PROCESS_COUNT, reading.processCount);
            values.put(COLUMN_MEMORY, reading.memory);
            reading.id = db.insert(TABLE_NAME, null, values);
            return reading.id;
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
        return -1;
    }

    /**
     * Overwrites all columns of the row whose ID equals reading.id. Returns true only if a row
     * changed, and false when no row has that id or the write throws.
     */
    public boolean update(ProcessReading reading){
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TIMESTAMP, sdf.format(reading.timeStamp));
            values.put(COLUMN_PROCESS_COUNT, reading.processCount);
            values.put(COLUMN_MEMORY, reading.memory);
            return db.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{reading.id+""}) > 0;
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
        return false;
    }
}
