package com.fenvilix.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helpers for the DAOs' schema upgrades.
 */
public class DBUtils {

    /**
     * True when the table has a column of that name (case-insensitive, as SQLite names are).
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (columnName.equalsIgnoreCase(cursor.getString(nameIndex)))
                    return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }
}
