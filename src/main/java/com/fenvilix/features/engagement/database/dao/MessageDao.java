/*
 * Stores engagement messages in MESSAGE_TABLE. The full Message is serialized as JSON in MESSAGE,
 * while server id, type, expiry and creation time sit in their own columns for lookup and
 * ordering. Readers rebuild a Message from the JSON and then overwrite id, type and serverId from
 * the columns, so the column values win. Most methods hold the inherited lock and signal failure
 * by returning false, null or -1 instead of throwing.
 */
package com.fenvilix.features.engagement.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenvilix.features.engagement.database.Schema;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDao extends BaseDao {
    public static final String TABLE_NAME = "MESSAGE_TABLE";            //TABLE NAME
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_SERVER_ID = "SERVER_ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_MESSAGE = "MESSAGE";
    public static final String COLUMN_EXPIRY = "EXPIRY";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * CREATED falls back to CURRENT_TIMESTAMP when insert leaves it unset. The newest-first
     * ordering in the getters sorts on this column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SERVER_ID + " text null,"
            + COLUMN_TYPE + " text null,"
            + COLUMN_MESSAGE + " text not null,"
            + COLUMN_EXPIRY + " datetime null,"
            + COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);";

    public MessageDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each column is added only when absent, so a table created with CREATE_TABLE is left
        // untouched and repeated runs change nothing.
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_SERVER_ID)) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SERVER_ID + " text null");
        }
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_EXPIRY)) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXPIRY + " datetime null");
        }
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_TYPE)) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE + " text null");
        }
    }

    /**
     * Returns true even when no row has this id. It returns false only when the database call
     * throws.
     */
    public boolean delete(long id) {
        synchronized (lock) {
            SQLiteDatabase db;
            try {
                db = schema.getWritableDatabase();
                Long longVal = id;
                // The id is appended as a numeric literal, so 42 gives the clause ID=42.
                db.delete(TABLE_NAME, COLUMN_ID + "=" + longVal.toString(), null);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every row whose TYPE equals messageType. A null argument is bound as the text
     * "null", so rows with a NULL type are not matched.
     */
    public boolean deleteAllByType(String messageType) {
        synchronized (lock) {
            SQLiteDatabase db;
            try {
                db = schema.getReadableDatabase();
                db.delete(TABLE_NAME, COLUMN_TYPE + "=?", new String[]{String.valueOf(messageType)});
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks a fresh MessageDao for one row, which is the newest by CREATED. Returns null when the
     * table is empty or the query fails. This method synchronizes on this instance, not on lock.
     */
    public synchronized Message getLatestMessage() {
        List<Message> messages = new MessageDao(getApplicationContext()).getMessages(1);
        if (messages != null && messages.size() > 0)
            return messages.get(0);
        return null;
    }

    public Message getMessage(long id) {
        Cursor cursor = null;
        Message message = null;
        try {
            Long longVal = id;
            SQLiteDatabase db = schema.getReadableDatabase();
            // %d writes the id into the query, so 7 gives "where ID = 7". Cursor indexes 0 to 3
            // follow the select list: ID, TYPE, SERVER_ID, MESSAGE.
            cursor = db.rawQuery(String.format("select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE +
                    " from " + TABLE_NAME + " where " + COLUMN_ID + " = %d", id), null);
            if (cursor.moveToFirst()) {
                message = Message.fromJson(cursor.getString(3));
                message.id = cursor.getLong(0);
                message.type = cursor.getString(1);
                message.serverId = cursor.getString(2);
            }
        } catch (Exception e) {
            // Any failure, including a JSON parse error, returns null, the same as when no row is
            // found.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * A size of zero or less means no limit; size 5 appends " limit 5". Returns an empty list when
     * there are no rows and null on any failure.
     */
    public List<Message> getMessages(int size) {
        synchronized (lock) {
            SQLiteDatabase db;
            Cursor cursor = null;
            List<Message> messages = new ArrayList<>();
            try {
                db = schema.getReadableDatabase();
                String query = "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE +
                        " from " + TABLE_NAME +
                        " order by " + COLUMN_CREATED + " desc";
                if (size > 0)
                    query += " limit " + size;
                cursor = db.rawQuery(query, null);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Same column order as the select: 3 is the JSON, 0 the ID, 1 the TYPE and 2
                    // the SERVER_ID.
                    Message message = Message.fromJson(cursor.getString(3));
                    message.id = cursor.getLong(0);
                    message.type = cursor.getString(1);
                    message.serverId = cursor.getString(2);
                    messages.add(message);
                }
            } catch (Exception ex) {
                return null;
            } finally {
                if (cursor != null) cursor.close();
            }
            return messages;
        }
    }

    /**
     * Same as getMessages, restricted to one TYPE. A null type is bound as the text "null".
     */
    public List<Message> getMessagesByType(String type, int size) {
        synchronized (lock) {
            SQLiteDatabase db;
            Cursor cursor = null;
            List<Message> messages = new ArrayList<>();
            try {
                db = schema.getReadableDatabase();
                String query = "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE +
                        " from " + TABLE_NAME +
                        " where " + COLUMN_TYPE + " = ?" +
                        " order by " + COLUMN_CREATED + " desc";
                if (size > 0)
                    query += " limit " + size;
                cursor = db.rawQuery(query, new String[]{String.valueOf(type)});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    Message message = Message.fromJson(cursor.getString(3));
                    message.id = cursor.getLong(0);
                    message.type = cursor.getString(1);
                    message.serverId = cursor.getString(2);
                    messages.add(message);
                }
            } catch (Exception ex) {
                return null;
            } finally {
                if (cursor != null) cursor.close();
            }
            return messages;
        }
    }

    /**
     * Expiry and creation time are written only when set. Without a datetime, CREATED takes the
     * table default. On success the new row id is stored into message.id and returned; an
     * exception gives -1.
     */
    public long insert(Message message) {
        synchronized (lock) {
            SQLiteDatabase db;
            try {
                String json = message.toJson();

                ContentValues values = new ContentValues();
                values.put(COLUMN_SERVER_ID, message.serverId);
                values.put(COLUMN_TYPE, message.type);
                values.put(COLUMN_MESSAGE, json);
                if (message.expiry != null)
                    values.put(COLUMN_EXPIRY, sdf.format(message.expiry));
                if (message.datetime != null)
                    values.put(COLUMN_CREATED, sdf.format(message.datetime));
                db = schema.getWritableDatabase();
                message.id = db.insert(TABLE_NAME, null, values);
                return message.id;
            } catch (Exception ex) {
                return -1;
            }
        }
    }

    /**
     * Returns the local ID of the first row whose SERVER_ID matches, or -1 when no row matches or
     * the query fails.
     */
    public long messageByServerId(String serverId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            cursor = db.rawQuery("select " + COLUMN_ID +
                    " from " + TABLE_NAME + " where " + COLUMN_SERVER_ID + " = ?", new String[]{String.valueOf(serverId)});
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                cursor.close();
                return id;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            return -1;
        } finally {
            if (cursor != null) cursor.close();
        }
        return -1;
    }

    /**
     * Rewrites SERVER_ID, TYPE, MESSAGE and EXPIRY for the row with message.id. CREATED is not
     * touched, so the row keeps its place in the ordering. Returns true only when at least one row
     * changed, so an unknown id gives false.
     */
    public boolean update(Message message) {
        synchronized (lock) {
            long result = 0;
            try {
                SQLiteDatabase db;
                SQLiteStatement statement;
                String json = message.toJson();
                db = schema.getWritableDatabase();
                statement = db.compileStatement("update " + TABLE_NAME + " set " + COLUMN_SERVER_ID + "=?," + COLUMN_TYPE + "=?," + COLUMN_MESSAGE + "=?," + COLUMN_EXPIRY + "=?  where " + COLUMN_ID + "=?");
                if (message.serverId != null)
                    statement.bindString(1, message.serverId);
                if (message.type != null)
                    statement.bindString(2, message.type);
                statement.bindString(3, json);
                // When serverId, type or expiry is null, its parameter stays unbound. SQLite
                // treats an unbound parameter as NULL, so the stored value is cleared.
                if (message.expiry != null)
                    statement.bindString(4, sdf.format(message.expiry));
                Long longVal = message.id;
                // Parameter 5 is the ID in the where clause that selects the row.
                statement.bindLong(5, message.id);
                try {
                    result = statement.executeUpdateDelete();
                } finally {
                    statement.close();
                }
            } catch (Exception ex) {
                return false;
            }
            return result > 0;
        }
    }

}
