/*
 * Keeps a short log of typed text entries in a SQLite table, using BaseDao's shared schema and sdf
 * formatter. addHistory stamps an entry with the current time and inserts it. It then trims the
 * table with delete so that only the newest RECORDS_TO_KEEP entries by timestamp remain. getItems
 * reads entries back newest first.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.History;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDao extends BaseDao {

    public static final String TAG = "HistoryDao";
    public static final String TABLE_NAME = "HISTORY_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    public static final String COLUMN_DATA = "DATA";
    /**
     * Cap applied by addHistory after every insert.
     */
    public static final int RECORDS_TO_KEEP = 7;

    public HistoryDao(Context context){
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TYPE + " text not null," +
            COLUMN_TIMESTAMP + " datetime not null," +
            COLUMN_DATA + " text not null" +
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
      * Deletes the oldest rows by timestamp until at most maxNumber remain and returns how many
      * were removed; returns 0 when the table is already within the cap or a step fails. Example:
      * 10 rows and maxNumber 7 give numToDelete 3, so the three earliest timestamps go.
      */
     public int delete(int maxNumber){

         Cursor cursor = null;
         try {
             SQLiteDatabase db = schema.getWritableDatabase();

             // get current record count
             cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
             cursor.moveToFirst();
             int total = cursor.getInt(0);
             // The count cursor is closed and nulled here so the finally block doesn't close it
             // again after the delete.
             cursor.close();
             cursor = null;

             int numToDelete = total - maxNumber;
             // Zero or negative means nothing is over the cap, so no delete runs.
             if(numToDelete > 0){
                 return db.delete(TABLE_NAME, COLUMN_ID + " in (select " + COLUMN_ID + " from " + TABLE_NAME +
                                 " order by " + COLUMN_TIMESTAMP + " limit ?)",
                         new String[]{numToDelete + ""});
             }
         } catch (Exception e) {
             Log.d(TAG, e.getMessage(), e);
         } finally {
             if(cursor != null){cursor.close();}
         }
         return 0;
     }

    /**
     * Returns entries newest first, at most number of them, or all when number is zero or
     * negative. Returns null if any row fails to parse, such as an unknown type name or unreadable
     * date text.
     */
    public List<History> getItems(int number){
        Cursor cursor = null;
        List<History> items;
        try {

            SQLiteDatabase db = schema.getReadableDatabase();
            items = new ArrayList<>();
            cursor = db.rawQuery("select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_TIMESTAMP + "," + COLUMN_DATA +
                    " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " desc" +
                    (number > 0 ? " limit " + number : ""),
                    null);
            for(int i=0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                History.Type type = History.Type.valueOf(cursor.getString(1));
                History item = new History(type);
                item.id =  cursor.getLong(0);
                item.timeStamp =  sdf.parse(cursor.getString(2));
                item.data =  cursor.getString(3);

                items.add(item);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Returns the insert result, which is -1 on failure; the trim still runs even when the insert
     * failed.
     */
    public long addHistory(History.Type type, String description){
        History history = new History(type);
        history.data = description;
        history.timeStamp = new Date();
        long ret = insert(history);
        delete(RECORDS_TO_KEEP);
        return ret;
    }

    /**
     * Stores the generated id on the item and returns it; on an exception -1 is returned and
     * item.id is not changed.
     */
    public long insert(History item){
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_TIMESTAMP, sdf.format(item.timeStamp));
            values.put(COLUMN_DATA, item.data);

            item.id = db.insert(TABLE_NAME, null, values);
            return item.id;
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
        return -1;
    }
}
