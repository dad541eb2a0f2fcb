package com.fenvilix.framework.imei;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class ImeiContentProvider extends ContentProvider
{
	public static String AUTHORITY = "com.fenvilix.framework.imei.ImeiContentProvider";
	public static String CONTENT_URI_STRING;
	public static Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING = "content://" + AUTHORITY + "/users");

	public static final String DATABASE_NAME = "EmpDB";
	public static final String TABLE_NAME = "Employees";

	public static final int USERS_CODE = 1;
	public static final UriMatcher URI_MATCHER;

	public static HashMap<String, String> projectionMap;

	public static final int USERS_ITEM_CODE = 2;

	public static final String id = "id";
	public static final String name = "name";
	/**
	 * Static, so the handle opened in onCreate is shared by every method; it stays null until
	 * onCreate has run.
	 */
	public static SQLiteDatabase db;
	public String logTag = "FetchImeiDeviceAdminReceiver";

	static
	{
		URI_MATCHER = new UriMatcher(-1);
		URI_MATCHER.addURI(AUTHORITY, "users", USERS_CODE);
		// The * pattern accepts any segment, but the id is read with ContentUris.parseId, so a
		// non-numeric segment throws NumberFormatException.
		URI_MATCHER.addURI(AUTHORITY, "users/*", USERS_ITEM_CODE);
	}

	/**
	 * Ids auto-increment from 1 upward, and a name is required, so inserting without one fails the
	 * NOT NULL constraint.
	 */
	public static final String CREATE_TABLE_SQL = " CREATE TABLE " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name TEXT NOT NULL);";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		switch (URI_MATCHER.match(uri))
		{
			case USERS_CODE:
				count = db.delete(TABLE_NAME, selection, selectionArgs);
				break;
			case USERS_ITEM_CODE:
				// With selection name = ? and args [x] on .../users/7, this yields (name = ?) AND
				// (id = ?) with args [x, 7].
				count = db.delete(TABLE_NAME, DatabaseUtils.concatenateWhere(selection, id + " = ?"),
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) }));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (URI_MATCHER.match(uri))
		{
			case USERS_CODE:
				return "vnd.android.cursor.dir/users";
			case USERS_ITEM_CODE:
				return "vnd.android.cursor.item/users";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The uri is not matched here, so a row goes into the table whatever uri is given; the uri
		// appears only in the error message.
		long rowId = db.insert(TABLE_NAME, "", values);

		// insert returns -1 on failure and AUTOINCREMENT ids start at 1, so rowId > 0 separates
		// success from failure, including a failed NOT NULL check.
		if (rowId > 0)
		{
			Log.d(logTag, "insert db" + db);
			// The new row URI is CONTENT_URI with the id appended, for example .../users/5, and
			// observers of that URI are notified.
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		throw new SQLiteException("Failed to add a record into " + uri);
	}

	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		DatabaseHelper2 dbHelper = new DatabaseHelper2(context);
		db = dbHelper.getWritableDatabase();
		// Opening the database first runs DatabaseHelper2.onCreate if the table does not yet
		// exist.
		return (db != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(TABLE_NAME);
		switch (URI_MATCHER.match(uri))
		{
			case USERS_CODE:
				sqLiteQueryBuilder.setProjectionMap(projectionMap);
				Log.d(logTag, "matched " + projectionMap);
				break;
			case USERS_ITEM_CODE:
				sqLiteQueryBuilder.setProjectionMap(projectionMap);
				selection = DatabaseUtils.concatenateWhere(selection, id + " = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) });
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		Log.d(logTag, "query db" + db);
		// The cursor watches this URI and its descendants, so a cursor for users also hears
		// changes to item URIs such as .../users/5.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		switch (URI_MATCHER.match(uri))
		{
			case USERS_CODE:
				int count = db.update(TABLE_NAME, values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				return count;
			case USERS_ITEM_CODE:
				int itemCount = db.update(TABLE_NAME, values, DatabaseUtils.concatenateWhere(selection, id + " = ?"),
						DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) }));
				getContext().getContentResolver().notifyChange(uri, null);
				return itemCount;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	public static class DatabaseHelper2 extends SQLiteOpenHelper
	{
		public DatabaseHelper2(Context context)
		{
			// Schema version 1; raising it runs onUpgrade, which drops and recreates the table and
			// so loses every row.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase)
		{
			sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
		{
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(sqLiteDatabase);
		}
	}
}
