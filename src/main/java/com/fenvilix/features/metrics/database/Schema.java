/*
 * Opens the Metrics SQLite database at schema version 3. It hands table creation and upgrades to
 * UploadDao and OutcomeDao, and each of them builds or migrates its own table on the shared
 * object.
 */
package com.fenvilix.features.metrics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.framework.database.base.BaseSchema;

/**
 * Singleton class
 */
public class Schema extends BaseSchema {

    public static final String LOG_NAME = "Metrics_schema";

    public static final String SCHEMA_NAME = "Metrics";
    public static final int SCHEMA_VERSION = 3;

    public static volatile Schema instance;

    public Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Only the context from the first call is used; later calls return the stored object and
     * ignore their argument.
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        new UploadDao(getApplicationContext()).createTable(db);
        new OutcomeDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both DAOs decide what to change by checking which columns exist, not by the version
        // numbers passed in.
        new UploadDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new OutcomeDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }

}
