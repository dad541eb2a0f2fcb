/*
 * Keeps sign-in records in LOGIN_TABLE: email, key, secret, expiry, a signed-in flag and a
 * creation time. insert and update write records, getLogin finds one by email, and getSignedIn
 * finds the one flagged as signed in, while clearSignedIn resets that flag on every row. Writes
 * hold the base class's lock but reads do not. Failures are swallowed and show up only as -1, null
 * or false.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.utils.EmailUtils;
import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.database.base.BaseDao;

public class LoginDao extends BaseDao {

    public static final String TABLE_NAME = "LOGIN_TABLE";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_KEY = "KEY";
    public static final String COLUMN_SECRET = "SECRET";
    public static final String COLUMN_EXPIRY = "EXPIRY";
    public static final String COLUMN_SIGNED_IN = "SIGNED_IN";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * CREATED fills itself with the current UTC timestamp when an insert leaves it out.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
            COLUMN_ID+" integer primary key autoincrement, "+
            COLUMN_EMAIL+" text null,"+
            COLUMN_KEY+" text null,"+
            COLUMN_SECRET+" text null,"+
            COLUMN_EXPIRY+" datetime null,"+
            COLUMN_SIGNED_IN+" tinyint,"+
            COLUMN_CREATED+" datetime DEFAULT CURRENT_TIMESTAMP"+
            ");";

    public LoginDao(Context applicationContext) {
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
     * Returns the new row ID, also stored in login.id, or -1 on any exception, which is dropped
     * without logging.
     */
    public long insert(Login login) {
        long id = -1;
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                ContentValues values = new ContentValues();
                // An email that fails validation is not written, leaving EMAIL NULL, so getLogin
                // can never return that row.
                if (EmailUtils.isEmailValid(login.email)) values.put(COLUMN_EMAIL, login.email);
                values.put(COLUMN_KEY, login.key);
                values.put(COLUMN_SECRET, login.secret);
                // ContentValues stores the boolean as 1 or 0, which getSignedIn's = 1 test and the
                // flag read in both getters rely on.
                values.put(COLUMN_SIGNED_IN, login.signedIn);
                if (login.expiry != null) values.put(COLUMN_EXPIRY, sdf.format(login.expiry));
                // A given datetime overrides the column's default.
                if (login.datetime != null) values.put(COLUMN_CREATED, sdf.format(login.datetime));
                id = db.insert(TABLE_NAME, null, values);
                login.id = id;
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * An invalid email returns null without running a query. Only the first row with that exact
     * email is read, and CREATED is selected but not copied into the result. An empty or NULL
     * expiry leaves expiry unset, and a date sdf cannot parse makes the whole result null.
     */
    public Login getLogin(String email) {
        if (!EmailUtils.isEmailValid(email)) return null;
        Login result = null;
        Cursor cursor = null;
        try {
            String query = "select "+COLUMN_ID+","+
                    COLUMN_EMAIL+","+
                    COLUMN_KEY+","+
                    COLUMN_SECRET+","+
                    COLUMN_EXPIRY+","+
                    COLUMN_SIGNED_IN+","+
                    COLUMN_CREATED+
                    " from "+TABLE_NAME+
                    " where "+COLUMN_EMAIL+" = ?";
            SQLiteDatabase db = schema.getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{email});
            if (cursor.moveToFirst()) {
                result = new Login();
                result.id = cursor.getLong(0);
                result.email = cursor.getString(1);
                result.key= cursor.getString(2);
                result.secret = cursor.getString(3);
                String expiry = cursor.getString(4);
                if (!TextUtils.isEmpty(expiry)) result.expiry = sdf.parse(expiry);
                result.signedIn = (cursor.getInt(5) == 1);   // SQLite stores booleans as 1 or 0 i.e. true or false.
            }
        } catch (Exception e) { result = null;
        } finally {if (cursor != null) cursor.close();}
        return result;  //will return NULL if there was a problem
    }

    /**
     * Reads the first row whose flag is 1. With no ORDER BY, which row wins among several flagged
     * ones is not fixed, so calling clearSignedIn before flagging a new login keeps at most one
     * set. Returns null when none is signed in or on failure.
     */
    public Login getSignedIn() {
        Login result = null;
        Cursor cursor = null;
        try {
            String query = "select "+COLUMN_ID+","+
                    COLUMN_EMAIL+","+
                    COLUMN_KEY+","+
                    COLUMN_SECRET+","+
                    COLUMN_EXPIRY+","+
                    COLUMN_SIGNED_IN+","+
                    COLUMN_CREATED+
                    " from "+TABLE_NAME+
                    " where "+COLUMN_SIGNED_IN+" = ?";
            SQLiteDatabase db = schema.getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{"1"});
            if (cursor.moveToFirst()) {
                result = new Login();
                result.id = cursor.getLong(0);
                result.email = cursor.getString(1);
                result.key= cursor.getString(2);
                result.secret = cursor.getString(3);
                String expiry = cursor.getString(4);
                if (!TextUtils.isEmpty(expiry)) result.expiry = sdf.parse(expiry);
                result.signedIn = (cursor.getInt(5) == 1);   // SQLite stores booleans as 1 or 0 i.e. true or false.
            }
        } catch (Exception e) { result = null;
        } finally {if (cursor != null) cursor.close();}
        return result;  //will return NULL if there was a problem
    }

    /**
     * Overwrites the email, key, secret, flag and expiry of the row with login.id, leaving CREATED
     * as it was. bindString rejects null and sdf.format fails on a null expiry, so a null in any
     * of those fields makes the method return false without writing.
     */
    public boolean update(Login login) {
        boolean result = false;
        try {
            synchronized(lock) {
                Long longId = new Long(""+login.id);
                String sql = "update " +
                        TABLE_NAME + " set " +
                        COLUMN_EMAIL + "=?," +
                        COLUMN_KEY + "=?," +
                        COLUMN_SECRET + "=?," +
                        COLUMN_SIGNED_IN + "=?," +
                        COLUMN_EXPIRY + "=? " +
                        " where " + COLUMN_ID + "=?";
                SQLiteStatement statement = schema.getWritableDatabase().compileStatement(sql);
                try {
                statement.bindString(1, login.email);
                statement.bindString(2, login.key);
                statement.bindString(3, login.secret);
                // Example: signedIn true binds 1 and false binds 0, matching how insert stored it.
                statement.bindLong(4, (login.signedIn ? 1l : 0l));
                statement.bindString(5, sdf.format(login.expiry));
                statement.bindLong(6, login.id);
                long count = statement.executeUpdateDelete();
                if (count > 0) result = true;
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the flag on every row in one statement. A true result means the SQL ran, not that any
     * row changed.
     */
    public boolean clearSignedIn() {
        try {
            synchronized(lock) {
                String sql = "update "+TABLE_NAME+" set "+COLUMN_SIGNED_IN+" = 0";
                SQLiteDatabase db = schema.getWritableDatabase();
                db.execSQL(sql);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * rowID is a long, so concatenating it into the where clause yields a plain number. True is
     * returned even if no row matched.
     */
    public boolean delete(long rowID) {
        try {
            synchronized(lock) {
                SQLiteDatabase db = schema.getWritableDatabase();
                db.delete(TABLE_NAME, COLUMN_ID+"="+rowID, null);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
