/*
 * Stores network data counters per type as intervals. Each reading holds the current sent and
 * received counter bases, and adding one closes the newest row of the same type by recording how
 * much was sent and received since that row's bases. Rows are read back per type, newest first.
 * createStats sums the recorded totals for each stored TYPE text over rows that started at or
 * before a cutoff. Database errors are caught and logged, and the methods return -1, false, null
 * or a partly filled map instead of throwing.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataUsageDao extends BaseDao {
	public static final String TAG = "DataUsageDao";

	public static final String TABLE_NAME = "DATA_USAGE_TABLE";

	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_START_TIME = "START_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_DURATION = "DURATION";
	public static final String COLUMN_TOTAL_SENT = "TOTAL_SENT";
	public static final String COLUMN_TOTAL_RECEIVED = "TOTAL_RECEIVED";
	public static final String COLUMN_SENT_BASE = "SENT_BASE";
	public static final String COLUMN_RECEIVED_BASE = "RECEIVE_BASE";

	/**
	 * The base columns hold the raw counter values at the row's start. addReading fills the total
	 * columns with the difference when it closes the row.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " integer primary key autoincrement, " +
			COLUMN_TYPE + " text not null," +
			COLUMN_START_TIME + " datetime not null," +
			COLUMN_END_TIME + " datetime," +
			COLUMN_DURATION + " int ," +
			COLUMN_TOTAL_SENT + " long ," +
			COLUMN_TOTAL_RECEIVED + " long," +
			COLUMN_SENT_BASE + " long ," +
			COLUMN_RECEIVED_BASE + " long" +
			");";
	
	public DataUsageDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");

		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Does nothing on a version change, so the table keeps the shape CREATE_TABLE gave it.
	 */
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Only the newest row of the same type is closed; rows of other types are untouched. Returns
	 * false when the update or insert failed.
	 */
	public synchronized boolean addReading(DataUsage reading) {
		// Looks up only rows of the same type, so each type keeps its own chain of rows. The bases
		// of both readings must be non-null, because longValue is called on them outside any try.
		DataUsage previous = getLatest(reading.type);
		boolean closed = true;
		
		if (previous != null) {
			previous.endTime = new Date();
			
			previous.duration = MeasurementUtils.calcDuration(previous.startTime, previous.endTime);

			// A counter lower than the previous base means it was reset
			if (reading.sentBase.longValue() < previous.sentBase.longValue()) {
				// For example, a previous base of 1000 and a new base of 1500 record 500. A new
				// base of 200 is below 1000, so 200 is recorded as the amount since the reset.
				previous.totalSent = reading.sentBase.longValue();
			} else {
				previous.totalSent = reading.sentBase.longValue() - previous.sentBase.longValue();
			}
			
			if (reading.receivedBase.longValue() < previous.receivedBase.longValue()) {
				previous.totalReceived = reading.receivedBase.longValue();
			} else {
				previous.totalReceived = reading.receivedBase.longValue() - previous.receivedBase.longValue();
			}

			closed = update(previous);
		}
		
		// The insert runs even when the update failed; a false result can mean either step failed.
		boolean inserted = insert(reading) != -1;
		
		return closed && inserted;
	}
	
	public int delete(final Date maxDate) {
		int returnValue = 0;
		
		try {
			SQLiteDatabase db = schema.getWritableDatabase();

			// Removes rows whose START_TIME text compares at or below the formatted cutoff,
			// returning the count, or 0 on error.
			returnValue = db.delete(TABLE_NAME, COLUMN_START_TIME + "<= ?", new String[] { sdf.format(maxDate) });
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		}
	    
		return returnValue;
	}

	/**
	 * Stores the value db.insert returns into reading.id, so a failed insert sets reading.id to
	 * -1. If an exception is caught, reading.id is left unchanged and -1 is returned.
	 */
	public long insert(final DataUsage reading){
		long returnValue = -1;
		
		try {
			SQLiteDatabase db = schema.getWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_TYPE, reading.type.toString());
			contentValues.put(COLUMN_START_TIME, sdf.format(reading.startTime));
			if (reading.endTime != null) {
				contentValues.put(COLUMN_END_TIME, sdf.format(reading.endTime));
			}
			contentValues.put(COLUMN_DURATION, reading.duration);
			contentValues.put(COLUMN_TOTAL_SENT, reading.totalSent);
			contentValues.put(COLUMN_TOTAL_RECEIVED, reading.totalReceived);
			contentValues.put(COLUMN_SENT_BASE, reading.sentBase);
			contentValues.put(COLUMN_RECEIVED_BASE, reading.receivedBase);

			reading.id = db.insert(TABLE_NAME, null, contentValues);
			returnValue = reading.id;
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
			returnValue = -1;
		}
		
		return returnValue;
	}

	/**
	 * Matches the row on reading.id. A null endTime leaves the stored END_TIME untouched.
	 */
	public boolean update(final DataUsage reading){
		boolean returnValue = false;

		try {
			SQLiteDatabase db = schema.getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_TYPE, reading.type.toString());
			contentValues.put(COLUMN_START_TIME, sdf.format(reading.startTime));
			if (reading.endTime != null) {
				contentValues.put(COLUMN_END_TIME, sdf.format(reading.endTime));
			}
			contentValues.put(COLUMN_DURATION, reading.duration);
			contentValues.put(COLUMN_TOTAL_SENT, reading.totalSent);
			contentValues.put(COLUMN_TOTAL_RECEIVED, reading.totalReceived);
			contentValues.put(COLUMN_SENT_BASE, reading.sentBase);
			contentValues.put(COLUMN_RECEIVED_BASE, reading.receivedBase);

			boolean updated = db.update(TABLE_NAME, contentValues, COLUMN_ID + "= ?", new String[] { "" + reading.id }) > 0;
			returnValue = updated;
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
			returnValue = false;
		}
	    
		return returnValue;
	}

	public List<DataUsage> getItems(final DataUsage.Type type, final int limit) {
		List<DataUsage> dataUsageList = null;
		
		Cursor cursor = null;

		try {
			SQLiteDatabase db = schema.getReadableDatabase();
			
			StringBuffer sql = new StringBuffer();
			
			sql.append("select ");
			sql.append(COLUMN_ID);
			sql.append(",");
			sql.append(COLUMN_TYPE);
			sql.append(",");
			sql.append(COLUMN_START_TIME);
			sql.append(",");
			sql.append(COLUMN_END_TIME);
			sql.append(",");
			sql.append(COLUMN_DURATION);
			sql.append(",");
			sql.append(COLUMN_TOTAL_SENT);
			sql.append(",");
			sql.append(COLUMN_TOTAL_RECEIVED);
			sql.append(",");
			sql.append(COLUMN_SENT_BASE);
			sql.append(",");
			sql.append(COLUMN_RECEIVED_BASE);
			sql.append(" from ");
			sql.append(TABLE_NAME);
			// The stored TYPE is upper-cased before the comparison, while type.toString() is
			// passed unchanged.
			sql.append(" where upper(");
			sql.append(COLUMN_TYPE);
			sql.append(") = ?");
			sql.append(" order by ");
			sql.append(COLUMN_START_TIME);
			sql.append(" desc");
			
			if (limit > 0) {
				sql.append(" limit ");
				sql.append(limit);
			}
			
			dataUsageList = new ArrayList<DataUsage>();
			cursor = db.rawQuery(sql.toString(), new String[]{"" + type.toString()});
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
    			
				// Each object takes the requested type rather than the stored text, so column 1 is
				// selected but never read.
				DataUsage dataUsage = new DataUsage(type);
				dataUsage.id = cursor.getLong(0);
				dataUsage.startTime = sdf.parse(cursor.getString(2));
				String endTime = cursor.getString(3);
				if (endTime != null) {
				    dataUsage.endTime = sdf.parse(endTime);
				}
				dataUsage.duration = cursor.getInt(4);
				dataUsage.totalSent = cursor.getLong(5);
				dataUsage.totalReceived = cursor.getLong(6);
				dataUsage.sentBase = cursor.getLong(7);
				dataUsage.receivedBase = cursor.getLong(8);
				
				dataUsageList.add(dataUsage);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
			
			dataUsageList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return dataUsageList;
	}

	/**
	 * Returns null both for a type with no rows and when getItems failed.
	 */
	public DataUsage getLatest(final DataUsage.Type type) {
		List<DataUsage> list = getItems(type, 1);
		if (list != null && list.size() != 0) {
			return list.get(0);
		}

		return null;
	}

	/**
	 * Unlike the battery stats, this query has no duration filter, so open rows count with
	 * whatever totals insert stored.
	 */
	public HashMap<String, DataStats> createStats(final Date statsTime) {
		HashMap<String, DataStats> returnValue = new HashMap<String, DataStats>();
		
		Cursor cursor = null;
	
		try {
			SQLiteDatabase db = schema.getReadableDatabase();
	
			String sql = "select " + COLUMN_TYPE +
				", sum(" + COLUMN_TOTAL_SENT + "), sum(" + COLUMN_TOTAL_RECEIVED + ")" +
				" from " + TABLE_NAME + 
				" where " + COLUMN_START_TIME + " <= ?" + 
				" group by 1"; // 1 = COLUMN_TYPE
				
			cursor = db.rawQuery(sql, new String[]{sdf.format(statsTime)});
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);	
				
				DataStats stats = new DataStats();
				stats.sent = cursor.getLong(1);
				stats.received = cursor.getLong(2);
				
				// Keys follow the stored TYPE spelling. If an error occurs partway through, the
				// map keeps the entries already added instead of becoming null.
				returnValue.put(cursor.getString(0), stats);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return returnValue;
	}
}
