/*
 * Keeps pending items in UPLOAD_TABLE, each with a class name, a data string, a retry count, a
 * creation time and a time after which it may run. insert adds an item that is due at once, and
 * getItems returns due items newest first. updateRunAfter pushes one item five minutes ahead,
 * update rewrites its class, data and retries, and the delete methods remove one item or all items
 * older than a week. Exceptions are swallowed, so callers get -1, false or null. upgrade rebuilds
 * the table when RUNAFTER is missing.
 */
package com.fenvilix.features.metrics.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadDao extends BaseDao {

    public static final String TABLE_NAME = "UPLOAD_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_CLAZZ = "CLAZZ";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_RETRIES = "RETRIES";
    public static final String COLUMN_RUNAFTER = "RUNAFTER";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * RUNAFTER and CREATED default to the insert time, so a new row is due at once; getItems reads
     * the columns by index in exactly this order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
            COLUMN_ID+" integer primary key autoincrement, "+
            COLUMN_CLAZZ+" text not null," +
            COLUMN_DATA + " text not null," +
            COLUMN_RETRIES + " integer default 0," +
            COLUMN_RUNAFTER + " datetime DEFAULT CURRENT_TIMESTAMP," +
            COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP" +
            ");";

    public UploadDao(Context context){
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Returns true even when no row had this ID; exceptions are swallowed and give false.
     */
    public boolean delete(long id) {
        boolean success = false;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            String whereClause = COLUMN_ID + "=" + id;
            db.delete(TABLE_NAME, whereClause, null);
            success = true;
        } catch (Exception e) {}

        return success;
    }

    /**
     * Removes rows whose CREATED time is at or before the moment SQLite computes for
     * datetime('now', '-7 days'); the count is only logged.
     */
    public boolean deleteWeekOldItems() {
        boolean success = false;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            String whereClause = COLUMN_CREATED + " <= datetime('now', '-7 days')";
            int deleted = db.delete(TABLE_NAME, whereClause, null);
            Log.d(TABLE_NAME, "Deleted " + deleted + " items");
            success = true;
        } catch (Exception e) {}

        return success;
    }

    /**
     * Returns due rows, meaning those whose RUNAFTER is at or before now, newest CREATED first. A
     * limit of zero or less means no limit, while 20 appends limit 20. Gives an empty list when
     * nothing is due and null when any step throws, including the parse of a single row.
     */
    public List<UploadItem> getItems(int limit) {
        Cursor cursor = null;

        try {
            List<UploadItem> items = new ArrayList<UploadItem>();
            SQLiteDatabase db = schema.getReadableDatabase();
            // Both sides of this comparison are text, so it orders rows as times only while
            // RUNAFTER values use the same layout that datetime('now') produces.
            String query = "select * from "+TABLE_NAME+" where "+COLUMN_RUNAFTER+" <= datetime('now') " +
                    "order by "+COLUMN_CREATED+" desc" +
                    (limit > 0 ? " limit " + limit : "");

            cursor = db.rawQuery(query, null);

            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                final UploadItem item = new UploadItem();
                // Columns are read by position from select *, so this relies on the order ID,
                // CLAZZ, DATA, RETRIES, RUNAFTER, CREATED; index 4 makes datetime the RUNAFTER
                // value, not CREATED.
                item.id       = cursor.getLong(0);
                item.clazz    = cursor.getString(1);
                item.data     = cursor.getString(2);
                item.retries  = cursor.getInt(3);
                item.datetime = sdf.parse(cursor.getString(4));

                items.add(item);
            }
            return items;
        } catch (Exception e) {}
        finally { if (cursor != null) cursor.close(); }

        return null;
    }

    /**
     * Only class and data are set, so RETRIES starts at 0 and both times take their defaults.
     * Returns the new ID, or -1 when db.insert fails or an exception is swallowed.
     */
    public long insert(UploadItem item) {
        long id = -1;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CLAZZ,   item.clazz);
            values.put(COLUMN_DATA,    item.data);

            id = db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {}

        return id;
    }

    /**
     * Leaves RUNAFTER and CREATED unchanged and returns true only when a row with item.id exists.
     */
    public boolean update(UploadItem item) {
        boolean success = false;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CLAZZ,   item.clazz);
            values.put(COLUMN_DATA,    item.data);
            values.put(COLUMN_RETRIES, item.retries);

            long count = db.update(TABLE_NAME, values, COLUMN_ID+"= ?", new String[] { "" + item.id });

            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {}

        return success;
    }

    public boolean updateRunAfter(UploadItem item) {
        boolean success = false;
        // Five minutes in milliseconds: 1000 × 60 × 5 = 300,000, which fits easily in an int.
        final int fiveMinutes = 1000 * 60 * 5;
        long time = new Date().getTime() + fiveMinutes;
        // Formatted with the inherited sdf, the same formatter getItems uses to parse RUNAFTER.
        final String newRunAfter = sdf.format(new Date(time));

        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_RUNAFTER, newRunAfter);

            long count = db.update(TABLE_NAME, values, COLUMN_ID+"= ?", new String[] { "" + item.id });

            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {}

        return success;
    }

    public static final String TEMP_TABLE_NAME = "new_UPLOAD_TABLE";
    public static final String CREATE_TEMP_TABLE = "CREATE TABLE IF NOT EXISTS "+TEMP_TABLE_NAME+"("+
            COLUMN_ID+" integer primary key autoincrement, "+
            COLUMN_CLAZZ+" text not null," +
            COLUMN_DATA + " text not null," +
            COLUMN_RETRIES + " integer default 0," +
            COLUMN_RUNAFTER + " datetime DEFAULT CURRENT_TIMESTAMP," +
            COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP" +
            ");";
    /**
     * The insert names five columns and SELECT * supplies every column of the old table, so the
     * old table must hold exactly ID, CLAZZ, DATA, RETRIES and CREATED in that order. Copied rows
     * get RUNAFTER from its default and are therefore due at once.
     */
    public static final String COPY_TO_TEMP_TABLE = "INSERT INTO new_UPLOAD_TABLE(ID, CLAZZ, DATA, RETRIES, CREATED) " +
            "SELECT * FROM "+TABLE_NAME+";";

    /**
     * Ignores the version numbers. When RUNAFTER is missing, rows are copied into a table with the
     * full column set before the old table is dropped and the new one renamed, so no row is lost
     * between steps.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_RUNAFTER)) {
            db.execSQL(CREATE_TEMP_TABLE);
            db.execSQL(COPY_TO_TEMP_TABLE);
            db.execSQL("DROP TABLE "+TABLE_NAME);
            db.execSQL("ALTER TABLE "+TEMP_TABLE_NAME+" RENAME TO "+TABLE_NAME);
        }
    }

}
