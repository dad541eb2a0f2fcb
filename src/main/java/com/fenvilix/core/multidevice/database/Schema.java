/*
 * Defines the SQLite schema named "Device" at version 1 and hands table creation and upgrades to
 * the valuation DAO. getInstance creates one shared instance from the application context. It uses
 * double-checked locking on a volatile field, so concurrent first callers still see a single
 * object.
 */
package com.fenvilix.core.multidevice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.core.multidevice.database.dao.ValuationDAO;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {

    public static final String SCHEMA_NAME = "Device";
    public static final String LOG_NAME = SCHEMA_NAME + "_schema";
    public static final int SCHEMA_VERSION = 1;

    public static volatile Schema instance = null;

    public static Schema getInstance(Context context) {
        if (instance == null) {
            synchronized (Schema.class) {
                if (instance == null) {
                    instance = new Schema(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new ValuationDAO(this).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new ValuationDAO(this).upgrade(db, oldVersion, newVersion);
    }

}
