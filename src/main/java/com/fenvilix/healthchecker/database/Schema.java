package com.fenvilix.healthchecker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.database.base.BaseSchema;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.HistoryDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;

/**
 * {@code Schema} is the implementation of the base schema for this app.
 */
public class Schema extends BaseSchema {

    public static final String SCHEMA_NAME = "Diagnostics";
    public static final String LOG_NAME = SCHEMA_NAME + "_schema";
    /**
     * Raising this value makes onUpgrade run on existing databases, so every DAO's upgrade must
     * handle the new version.
     */
    public static final int SCHEMA_VERSION = 3;

    /**
     * Shared instance of the schema, created lazily by {@link #getInstance(Context)}.
     */
    static volatile Schema instance;

    private Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Double-checked locking. The field is volatile so other threads never see a partly built
     * instance. Only the first caller's context is used.
     */
    public static Schema getInstance(Context context) {
        if (instance == null) {
            synchronized (Schema.class) {
                if (instance == null) {
                    instance = new Schema(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new schema instance that is not shared.
     */
    public static Schema instance(Context context) {
        return new Schema(context);
    }

    /**
     * This method is called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install only reaches onCreate, never onUpgrade, so each createTable must build
        // the current version's table.
        new BatteryDao(getApplicationContext()).createTable(db);
        new DataUsageDao(getApplicationContext()).createTable(db);
        new ProcessDao(getApplicationContext()).createTable(db);
        new EventDao(getApplicationContext()).createTable(db);
        new HistoryDao(getApplicationContext()).createTable(db);
    }

    /**
     * This method is called when the database needs to be upgraded. Each table's DAO
     * upgrades its own table to the most recent version of the database.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO receives the full version range, for example 1 to 3 in one call, so it must
        // apply every intermediate step itself.
        new BatteryDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new DataUsageDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new ProcessDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new EventDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new HistoryDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
