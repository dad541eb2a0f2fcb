/*
 * Stores outcome records in OUTCOME_TABLE and looks them up by feature name. insert and update
 * write the feature, state, step and a map of extra data serialized to JSON; getItem reads the
 * first row whose feature matches without regard to case; the delete methods remove rows by
 * feature or by ID. Dates inside the data map are written as prefixed strings through getGson, and
 * getItem turns them back into Date objects. The read and write methods catch every exception and
 * report it through AnalyticsTracker, so callers see -1, false or null instead. upgrade repairs
 * older tables by checking which columns exist.
 */
package com.fenvilix.features.metrics.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OutcomeDao extends BaseDao {

    public static final String TABLE_NAME = "OUTCOME_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_FEATURE = "FEATURE";
    public static final String COLUMN_STATE = "STATE";
    public static final String COLUMN_STEP = "STEP";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";

    /**
     * SQLite assigns ID and TIMESTAMP defaults to the insert time, so insert leaves both unset;
     * STEP and DATA may be NULL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_FEATURE + " text not null," +
            COLUMN_STATE + " text not null," +
            COLUMN_STEP + " text," +
            COLUMN_DATA + " text," +
            COLUMN_TIMESTAMP + " datetime DEFAULT CURRENT_TIMESTAMP);";

    public static final String DATE_FORMAT_PATTERN = "'@D:'yyyy-MM-dd'T'HH:mm:ss";

    public static final String DATABASE_EXCEPTION = "DATABASE EXCEPTION";

    /**
     * Builds a new Gson on each call. UPPER_CAMEL_CASE renames fields of objects nested in the
     * data map, so a field named count is written as Count; dates are written with
     * DATE_FORMAT_PATTERN.
     */
    static public Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        gsonBuilder.setDateFormat(DATE_FORMAT_PATTERN);
        return gsonBuilder.create();
    }

    public OutcomeDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Returns the new row ID, or -1 on any failure. insertOrThrow throws instead of returning -1,
     * and the catch keeps id at -1; a null feature or state ends the same way.
     */
    public long insert(Outcome row) {
        long id = -1;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The feature is stored in upper case so it matches the upper() comparisons in getItem
            // and delete(String).
            values.put(COLUMN_FEATURE, row.feature.toUpperCase());
            // getItem reads this text back with Outcome.State.valueOf, so the stored string must
            // be one that valueOf accepts.
            values.put(COLUMN_STATE, row.state.toString());
            values.put(COLUMN_STEP, row.step);
            values.put(COLUMN_DATA, getGson().toJson(row.data, new TypeToken<HashMap<String, Object>>(){}.getType()));

            id = db.insertOrThrow(TABLE_NAME, null, values);
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(),
                    DATABASE_EXCEPTION,
                    new SettingsAdapter(getApplicationContext()).getTagCode(),
                    e);
        }

        return id;
    }

    /**
     * Rewrites every column of the row whose ID equals row.id, including TIMESTAMP from
     * row.datetime. Returns true only when at least one row changed; a missing ID, or any
     * exception such as one from a null datetime, gives false.
     */
    public boolean update(Outcome row) {
        boolean success = false;
        long rowsAffected = 0;

        try {
            Long id = Long.valueOf("" + row.id);
            if (id != null ) {
                SQLiteDatabase db = schema.getWritableDatabase();
                String query = "update " + TABLE_NAME +
                        " set " + COLUMN_FEATURE + "=?," +
                        COLUMN_STATE + "=?," +
                        COLUMN_STEP + "=?," +
                        COLUMN_DATA + "=?," +
                        COLUMN_TIMESTAMP + "=? " +
                        " where " + COLUMN_ID + "=?";
                SQLiteStatement statement = db.compileStatement(query);
                // The finally closes the compiled statement even when a bind or the update throws;
                // the outer catch then reports the error.
                try {
                statement.bindString(1, row.feature.toUpperCase());
                statement.bindString(2, row.state.toString());
                try {
                    // A null step is stored as an empty string rather than NULL, because
                    // bindString rejects null.
                    statement.bindString(3, row.step == null ? "" : row.step);
                } catch (Exception e) {e.printStackTrace();}
                statement.bindString(4, getGson().toJson(row.data, new TypeToken<HashMap<String, Object>>(){}.getType()));
                // Uses the sdf inherited from BaseDao, the same formatter getItem parses TIMESTAMP
                // with, so the text written here has to be parseable by it.
                statement.bindString(5, sdf.format(row.datetime));
                statement.bindLong(6, row.id);

                rowsAffected = statement.executeUpdateDelete();
                } finally {
                    statement.close();
                }
            }

        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(),
                    DATABASE_EXCEPTION,
                    new SettingsAdapter(getApplicationContext()).getTagCode(),
                    e);
            success = false;
        }

        if (rowsAffected > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Deletes every row whose feature matches featureName without regard to case. Returns true
     * even if no row matched, and false only when an exception occurs, e.g. from a null
     * featureName.
     */
    public boolean delete(String featureName) {
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            String whereClause = "upper(" + COLUMN_FEATURE + ") = ?";
            db.delete(TABLE_NAME, whereClause, new String[] { featureName.toUpperCase() + "" });
            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(),
                    DATABASE_EXCEPTION,
                    new SettingsAdapter(getApplicationContext()).getTagCode(),
                    e);
        }

        return false;
    }

    /**
     * Returns true whether or not a row with this ID existed; false only when the database call
     * throws.
     */
    public boolean delete(long id) {
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            String whereClause = COLUMN_ID + "=" + id;
            db.delete(TABLE_NAME, whereClause, null);
            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(),
                    DATABASE_EXCEPTION,
                    new SettingsAdapter(getApplicationContext()).getTagCode(),
                    e);
        }

        return false;
    }

    /**
     * Returns null when no row matches or when reading fails; when several rows match, only the
     * first one the query returns is used.
     */
    @SuppressLint("SimpleDateFormat")
    public Outcome getItem(String featureName) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            String query = "select " +
                    COLUMN_ID + "," +
                    COLUMN_FEATURE + "," +
                    COLUMN_STATE + "," +
                    COLUMN_STEP + "," +
                    COLUMN_DATA + "," +
                    COLUMN_TIMESTAMP +
                    " from " + TABLE_NAME +
                    " where upper(" + COLUMN_FEATURE + ") = ?";

            cursor = db.rawQuery(query, new String[] { featureName.toUpperCase() + "" });

            if (cursor.moveToFirst()) {
                final Outcome item = new Outcome();
                item.id = cursor.getLong(0);
                item.feature = cursor.getString(1);
                // If valueOf rejects the stored text, the outer catch reports it and the method
                // returns null.
                item.state = Outcome.State.valueOf(cursor.getString(2));
                item.step = cursor.getString(3);
                // Gson yields plain values here, so a value that went in as a Date comes back as a
                // String made of the @D: prefix followed by the date and time.
                item.data = getGson().fromJson(cursor.getString(4), new TypeToken<HashMap<String, Object>>() {}.getType());
                item.datetime = sdf.parse(cursor.getString(5));

                if (item.data != null) {
                    // GSON converts all the dates to strings, we should change the ones to back to dates where we can
                    for (String key : item.data.keySet()) {
                        Object object = item.data.get(key);
                        if (object instanceof String) {
                            String stringValue = (String)object;
                            if (stringValue.startsWith("@D:")) {
                                // The pattern itself requires the @D: prefix, which is why only
                                // strings starting with it are tried.
                                DateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN);
                                try {
                                    Date date = format.parse(stringValue);
                                    item.data.put(key, date);
                                } catch (ParseException exception) {
                                    AnalyticsTracker.sendException(getApplicationContext(),
                                            "PARSE EXCEPTION",
                                            new SettingsAdapter(getApplicationContext()).getTagCode(),
                                            exception);
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                }

                return item;
            }
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(),
                    DATABASE_EXCEPTION,
                    new SettingsAdapter(getApplicationContext()).getTagCode(),
                    e);
        } finally {
            // Closes the cursor on every path, including the early return of the item.
            if (cursor != null) {cursor.close();}
        }

        return null;
    }

    /**
     * Ignores the version numbers and repairs the table from its columns. A table without DATA is
     * dropped and rebuilt, which discards its rows; a table without STEP gets that column added.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_DATA)) {
            Log.d("OutcomeSchema", "Recreating table");
            final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
            db.execSQL(DROP_TABLE);
            new OutcomeDao(getApplicationContext()).createTable(db);
        }

        // After a rebuild STEP already exists, so this runs only for tables that had DATA but
        // lacked STEP.
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_STEP)) {
            final String ADD_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_STEP + " text";
            db.execSQL(ADD_COLUMN);
        }
    }

}
