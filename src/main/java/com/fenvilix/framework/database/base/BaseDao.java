/*
 * Base for table access objects: each instance holds a schema, its table name and its own lock
 * object. The count and getDatabase methods reach SQLite only through the schema's cached read and
 * write handles. Subclasses supply table creation and upgrade steps.
 */
package com.fenvilix.framework.database.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.date.SimpleDateFormatThreadSafe;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public abstract class BaseDao extends ContextWrapper {

    /**
     * Shared by every subclass; the static block below fixes the zone to UTC, so stored timestamps
     * do not depend on the device zone.
     */
    protected static final SimpleDateFormat sdf = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    static {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected final BaseSchema schema;

    /**
     * Each DAO instance creates its own lock, so synchronizing on it only excludes callers of the
     * same instance.
     */
    protected final Object lock;

    protected final String tableName;

    public BaseDao(Context context, BaseSchema schema, String tableName) {

        super(context);

        this.schema = schema;

        this.tableName = tableName;

        this.lock = new Object();
    }

    /**
     * Get the current table record count.
     *
     * @return Returns -1 on error and a count on success.
     */
    public int count() {

        // Stays -1 if opening, querying or reading the cursor throws, since the catch swallows the
        // exception.
        int ret = -1;

        Cursor cursor = null;

        try {

            cursor = this.schema
                .getReadableDatabase()
                .rawQuery("select count(*) from " + tableName, null);

            cursor.moveToFirst();

            ret = cursor.getInt(0);

        } catch (Exception ignored) {
        } finally {

            // Cursor is null when rawQuery threw.
            if (cursor != null) {

                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Get access to the derived database object.
     *
     * @return The lower level database object.
     */
    public SQLiteDatabase getDatabase() {

        return this.schema.getWritableDatabase();
    }

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
