/*
 * Stores valuation records in one table of the Device schema and reads them back by tag code. Each
 * record holds an autoincrement ID, a tag code and a data string. Inserts and updates run under
 * the base class's lock and report failure as -1 or false rather than throwing. Reads run without
 * that lock. insert writes the new row ID back onto the valuation, and update later matches rows
 * by that ID.
 */
package com.fenvilix.core.multidevice.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.multidevice.database.Schema;
import com.fenvilix.core.multidevice.database.model.Valuation;
import com.fenvilix.framework.database.base.BaseDao;

public class ValuationDAO extends BaseDao {

    public static final String TABLE_NAME = "VALUATION_TABLE";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TAG_CODE = "TAG_CODE";
    public static final String COLUMN_DATA = "DATA";

    /**
     * Both text columns accept null, and the tag code has no unique constraint, so several rows
     * may share one tag code.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_TAG_CODE + " text null," +
            COLUMN_DATA + " text null);";

    public ValuationDAO(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    /**
     * No migration steps run here, so an upgrade leaves the table and its rows as they are.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Save the valuation to local storage
     *
     * @param valuation Valuation object
     * @return The ID of the inserted valuation or -1 if error
     */
    public long insert(Valuation valuation) {
        // Null or empty data is rejected before the database is touched; -1 is returned and
        // valuation.id is left unchanged.
        if (TextUtils.isEmpty(valuation.data)) {
            return -1;
        }
        long id = -1;
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, valuation.tagCode);
                values.put(COLUMN_DATA, valuation.data);
                // SQLiteDatabase.insert returns -1 when the row cannot be added, and that -1 is
                // also written to valuation.id. An exception instead returns -1 and leaves
                // valuation.id as it was.
                id = schema.getWritableDatabase().insert(TABLE_NAME, null, values);
                valuation.id = id;
            } catch (Exception ex) {
                id = -1;
            }
        }
        return id;
    }

    /**
     * Save the valuation to local storage. This requires
     * the valuation to already have an ID.
     *
     * <br><br>Call this
     * after the object has be updated in some way.
     *
     * @param valuation Valuation object
     * @return True if updated
     */
    public boolean update(Valuation valuation) {
        if (TextUtils.isEmpty(valuation.data)) {
            return false;
        }
        boolean updated = false;
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, valuation.tagCode);
                values.put(COLUMN_DATA, valuation.data);
                // The ID is bound as a string argument. update returns the count of changed rows,
                // so an ID with no matching row gives 0 and the method returns false.
                long id = schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{"" + valuation.id});
                updated = id > 0;
            } catch (Exception ex) {
                updated = false;
            }
        }
        return updated;
    }

    /**
     * Get the valuation using the tag code.
     *
     * @param tagCode Tag code master value
     * @return The Valuation or null if none found
     */
    public Valuation getValuation(String tagCode) {
        Valuation valuation = null;
        Cursor cursor = null;
        try {
            // The tag code is bound as a parameter. Any exception during the query or the read
            // makes the method return null.
            cursor = schema.getReadableDatabase().rawQuery("select " +
                    COLUMN_ID + "," +
                    COLUMN_TAG_CODE + "," +
                    COLUMN_DATA +
                    " from " +
                    TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ?", new String[]{tagCode});

            // Only the first matching row is read, and with no ORDER BY the query does not fix
            // which row comes first. Columns are read by position, in the order of the select
            // list.
            if (cursor.moveToFirst()) {
                valuation = new Valuation();
                valuation.id = cursor.getLong(0);
                valuation.tagCode = cursor.getString(1);
                valuation.data = cursor.getString(2);
            }

        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valuation;
    }


}
