/*
 * Lazy singleton SQLite helper for the ENGAGEMENT database at version 5. Table creation and
 * upgrades are handed to MessageDao. getInstance uses double-checked locking on the volatile
 * field, so concurrent callers get one shared Schema.
 */
package com.fenvilix.features.engagement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final int SCHEMA_VERSION = 5;
    public static final String SCHEMA_NAME = "ENGAGEMENT";
    public static volatile Schema instance;
    public static final String LOG_NAME = "Engagement_schema";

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

    public Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new MessageDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are passed on, but MessageDao.upgrade decides what to add by
        // checking the table's columns.
        new MessageDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
