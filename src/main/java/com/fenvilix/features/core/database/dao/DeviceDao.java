/*
 * Stores scanned devices in DEVICE_TABLE, keyed by an autoincrement ID and looked up by tag code.
 * Writes take the shared lock from the base class and use the schema's writable database, while
 * reads use the readable database without the lock. Dates go in and out through the base class's
 * sdf formatter. Every method catches its own exceptions, logging them and returning -1, null, a
 * partial list or false instead of throwing.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao {

    public static final String TABLE_NAME = "DEVICE_TABLE";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TAG_CODE = "TAG_CODE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_LAST_SEEN = "LAST_SEEN";

    /**
     * IF NOT EXISTS lets createTable run without failing against a database that already has the
     * table. Only ID is constrained, so TAG_CODE may repeat.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
            COLUMN_ID+" integer primary key autoincrement, "+
            COLUMN_TAG_CODE+" text null,"+
            COLUMN_NAME+" text null,"+
            COLUMN_DATA+" text null,"+
            COLUMN_LAST_SEEN+" datetime null"+
            ");";

    public DeviceDao(Context applicationContext) {
        super(applicationContext, Schema.getInstance(applicationContext), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME,"Creating "+TABLE_NAME+" table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row ID and also writes it into device.id. A null or empty tagCode returns -1
     * before touching the database, and so does any exception.
     */
    public long insert(Device device) {
        long id = -1;
        if (TextUtils.isEmpty(device.tagCode))
            return id;
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, device.tagCode);
                values.put(COLUMN_NAME, device.name);
                values.put(COLUMN_DATA, device.data);
                // Left out when null, so the column stays NULL. Otherwise it is stored as
                // sdf-formatted text, which is what the desc ordering in getDevices compares.
                if (device.lastSeen != null) values.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));
                id = db.insert(TABLE_NAME, null, values);
                device.id = id;
            }
        } catch (Exception e) {
            Log.e("multiDevice.DeviceDAO", e.toString());
        }
        return id;
    }

    /**
     * The tag code is bound as a parameter. Only the first matching row is read, so duplicates are
     * ignored. No match, a date that sdf cannot parse, or any other failure gives null.
     */
    public Device getDevice(String MAC) {
        Device result = null;
        Cursor cursor = null;
        try {
            String query = "select "+COLUMN_ID+","+COLUMN_TAG_CODE+","+COLUMN_NAME+","+COLUMN_DATA+","+COLUMN_LAST_SEEN+" from "+TABLE_NAME+
                    " where "+COLUMN_TAG_CODE+" = ?";
            SQLiteDatabase db = schema.getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{MAC});
            if (cursor.moveToFirst()) {
                result = new Device();
                result.id = cursor.getLong(0);
                result.tagCode = cursor.getString(1);
                result.name = cursor.getString(2);
                result.data = cursor.getString(3);
                if (!cursor.isNull(4)) result.lastSeen = sdf.parse(cursor.getString(4));
            }
        } catch (Exception e) { Log.e("multiDevice.DeviceDAO", e.toString());
            result = null;
        } finally {if (cursor != null) cursor.close();}
        return result;  //will return NULL if there was a problem
    }

    /**
     * Returns the newest LAST_SEEN first, and rows with NULL LAST_SEEN sort last under desc. A
     * maxRecords of 5 appends limit 5, while 0 or a negative value returns every row. If a row
     * fails to parse, the devices read before it are returned.
     */
    public List<Device> getDevices(int maxRecords) {
        List<Device> devices = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "";
            if (maxRecords > 0) {
                query = "select "+COLUMN_ID+","+COLUMN_TAG_CODE+","+COLUMN_NAME+","+COLUMN_DATA+","+COLUMN_LAST_SEEN+" from "+TABLE_NAME+" order by "+COLUMN_LAST_SEEN+" desc "+
                        "limit "+maxRecords;
            } else {
                query = "select "+COLUMN_ID+","+COLUMN_TAG_CODE+","+COLUMN_NAME+","+COLUMN_DATA+","+COLUMN_LAST_SEEN+" from "+TABLE_NAME+" order by "+COLUMN_LAST_SEEN+" desc";
            }
            SQLiteDatabase db = schema.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            // Visits each position once in query order, so the list keeps the sort.
            for (int i=0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Device device = new Device();
                device.id = cursor.getLong(0);
                device.tagCode = cursor.getString(1);
                device.name = cursor.getString(2);
                device.data = cursor.getString(3);
                if (!cursor.isNull(4)) device.lastSeen = sdf.parse(cursor.getString(4));
                devices.add(device);
            }
        } catch (Exception e) { Log.e("multiDevice.DeviceDAO", e.toString());
        } finally {if (cursor != null) cursor.close();}
        return devices;
    }

    /**
     * Overwrites every column of the row whose ID is device.id. Returns true only if at least one
     * row changed. Any exception gives false; a null lastSeen clears the column.
     */
    public boolean update(Device device) {
        boolean result = false;
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, device.tagCode);
                values.put(COLUMN_NAME, device.name);
                values.put(COLUMN_DATA, device.data);
                if (device.lastSeen != null) values.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));
                else values.putNull(COLUMN_LAST_SEEN);
                String where = COLUMN_ID+"= ?";
                // Example: a device whose insert failed carries id -1, matches no row, and update
                // returns false.
                long count = db.update(TABLE_NAME, values, where, new String[]{""+device.id});
                if (count > 0) result = true;
            }
        } catch (Exception e) {
            Log.e("multiDevice.DeviceDAO", e.toString());
        }
        return result;
    }

    /**
     * Returns true even when no row has that ID, and false only when the delete throws.
     */
    public boolean delete(long rowID) {
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                db.delete(TABLE_NAME, COLUMN_ID+"="+rowID, null);
            }
        } catch (Exception e) {
            Log.e("multiDevice.DeviceDAO", e.toString());
            return false;
        }
        return true;
    }

    public boolean purge() {
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                // IDs from autoincrement start at 1, so ID>=0 matches every row; the table itself
                // stays.
                db.delete(TABLE_NAME, COLUMN_ID+">=0", null);
            }
        } catch (Exception e) {
            Log.e("multiDevice.DeviceDAO", e.toString());
            return false;
        }
        return true;
    }
}
