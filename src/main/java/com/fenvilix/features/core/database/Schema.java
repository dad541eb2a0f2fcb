/*
 * SQLite schema for the device database, opened once per process through a double-checked
 * singleton. On creation it has LoginDao and then DeviceDao create their tables. On a version
 * change it passes the old and new versions to each of them in that same order.
 */
package com.fenvilix.features.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {

    public static final String SCHEMA_NAME = "Device";
    public static final int SCHEMA_VERSION = 1;
    public static final String LOG_NAME = "Device_schema";

    /**
     * Volatile so that a thread outside the synchronized block sees a fully built instance.
     */
    public static volatile Schema instance;

    public Schema(Context applicationContext) {
        super(applicationContext, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    /**
     * The first caller's application context is kept, and contexts passed later are ignored.
     */
    public static Schema getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (Schema.class) {
                if (instance == null) {
                    instance = new Schema(applicationContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new LoginDao(this).createTable(db);
        new DeviceDao(this).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new LoginDao(this).upgrade(db, oldVersion, newVersion);
        new DeviceDao(this).upgrade(db, oldVersion, newVersion);
    }
}
