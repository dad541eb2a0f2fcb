/*
 * Stores battery readings in one SQLite table as a chain of intervals: each new reading closes the
 * newest row by filling in its end time, duration, end level and voltage, level change and, for
 * discharging rows, a rate, and is then inserted as the new open row. Consecutive rows of the same
 * type share a group id, which rises by one whenever the type changes. Reads return rows newest
 * first. createStats aggregates rows with a duration above zero that started at or before a cutoff
 * into charge, level, delta and capacity figures. Database calls catch exceptions, log them and
 * return a failure value instead of throwing.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses the inherited schema for database handles and the inherited sdf to turn dates into the text
 * stored in the datetime columns, and back again.
 */
public class BatteryDao extends BaseDao {
	public static final String TAG = "BatteryDao";
	
	public static final String TABLE_NAME = "BATTERY_TABLE";

	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_EVENT = "EVENT";
	public static final String COLUMN_GROUP_ID = "GROUP_ID";
	public static final String COLUMN_START_TIME = "START_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_DURATION = "DURATION";
	public static final String COLUMN_LEVEL_START = "LEVEL_START";
	public static final String COLUMN_LEVEL_END = "LEVEL_END";
	public static final String COLUMN_LEVEL_DELTA = "LEVEL_DELTA";
	public static final String COLUMN_VOLTAGE_START = "VOLTAGE_START";
	public static final String COLUMN_VOLTAGE_END = "VOLTAGE_END";
	public static final String COLUMN_DISCHARGE_RATE = "DISCHARGE_RATE";

	/**
	 * Only ID, TYPE, EVENT and START_TIME are required. The end and derived columns hold whatever
	 * insert wrote until addReading closes the row. DISCHARGE_RATE is the only real-valued column,
	 * and insert never writes it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			COLUMN_ID + " integer primary key autoincrement, " +
			COLUMN_TYPE + " text not null," +
			COLUMN_EVENT + " text not null," +
			COLUMN_GROUP_ID + " int," +
			COLUMN_START_TIME + " datetime not null," +
			COLUMN_END_TIME + " datetime," +
			COLUMN_DURATION + " int ," +
			COLUMN_LEVEL_START + " int ," +
			COLUMN_LEVEL_END + " int ," +
			COLUMN_LEVEL_DELTA + " int ," +
			COLUMN_VOLTAGE_START + " int ," +
			COLUMN_VOLTAGE_END + " int ," +
			COLUMN_DISCHARGE_RATE + " double );";
	
	public BatteryDao(final Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");

		db.execSQL(CREATE_TABLE);
	}
	
	/**
	 * Does nothing on a version change, so the table keeps the shape CREATE_TABLE gave it when it
	 * was first created.
	 */
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Closes the newest row using the new reading's start values, then inserts the new reading as
	 * the open row. Synchronized so two calls on this instance cannot both close the same row.
	 * Returns false when the update or insert failed.
	 */
	public synchronized boolean addReading(Battery reading) {
		// Finds the open row as the one with the newest START_TIME. With an empty table there is
		// nothing to close, so only the insert runs.
		Battery previous = getLatest();
		boolean closed = true;
		
		if (previous != null) {
			previous.endTime = new Date();
			previous.duration = MeasurementUtils.calcDuration(previous.startTime, previous.endTime);
			// The new reading's start values become the old row's end values, so consecutive rows
			// join without gaps. For example, an old levelStart of 80 and a new levelStart of 72
			// give a levelDelta of -8.
			previous.levelEnd = reading.levelStart;
			previous.voltageEnd = reading.voltageStart;
			previous.levelDelta = previous.levelEnd - previous.levelStart;
			if (previous.type == Battery.Type.DISCHARGING) {
				// The rate is the level change times 60, divided by the duration from
				// calcDuration: a delta of -8 and a duration of 60 give -8.0. Charging rows keep
				// whatever dischargeRate they already had.
				previous.dischargeRate = previous.levelDelta * 60.0 / previous.duration;
			}
			
			closed = update(previous);

			// A reading of the same type continues the group, and a type change starts the next
			// one. For example, a CHARGING row in group 3 followed by a DISCHARGING reading gives
			// group 4, while another CHARGING reading stays in group 3.
			reading.groupId = previous.groupId;
			if (!reading.type.equals(previous.type)) {
				reading.groupId++;
			}
		}
		
		// The insert runs even when closing failed, so the result can be false while the new row
		// is still stored.
		boolean inserted = insert(reading) != -1;

		return closed && inserted;
	}
	
	public int delete(final Date maxDate) {
		int returnValue = 0;
		try {
			SQLiteDatabase db = schema.getWritableDatabase();
	        
			// Removes rows whose START_TIME text compares at or below the sdf-formatted cutoff.
			// Returns the number of deleted rows, or 0 when an exception is caught.
			returnValue = db.delete(TABLE_NAME, COLUMN_START_TIME + "<= ?", new String[] { sdf.format(maxDate) });
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		}
		
		return returnValue;
	}

	/**
	 * Writes every column except DISCHARGE_RATE and stores the new row id back into reading.id.
	 * Returns that id, or -1 when db.insert reports failure or an exception is caught.
	 */
	public long insert(final Battery reading) {
		long returnValue = -1;
		
		try {
			SQLiteDatabase db = schema.getWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_TYPE, reading.type.toString());
			contentValues.put(COLUMN_EVENT, reading.event.toString());
			contentValues.put(COLUMN_GROUP_ID, reading.groupId);
			contentValues.put(COLUMN_START_TIME, sdf.format(reading.startTime));
			// A null endTime is left out, so END_TIME stays null for an open row.
			if (reading.endTime != null) {
				contentValues.put(COLUMN_END_TIME, sdf.format(reading.endTime));
			}
			contentValues.put(COLUMN_DURATION, reading.duration);
			contentValues.put(COLUMN_LEVEL_START, reading.levelStart);
			contentValues.put(COLUMN_LEVEL_END, reading.levelEnd);
			contentValues.put(COLUMN_LEVEL_DELTA, reading.levelDelta);
			contentValues.put(COLUMN_VOLTAGE_START, reading.voltageStart);
			contentValues.put(COLUMN_VOLTAGE_END, reading.voltageEnd);
			
			returnValue = db.insert(TABLE_NAME, null, contentValues);
			reading.id = returnValue;
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		}
		
		return returnValue;
	}
	
	/**
	 * Rewrites the row whose ID equals reading.id and returns true only when at least one row
	 * changed; an id with no matching row gives false.
	 */
	public boolean update(final Battery reading) {
		boolean returnValue = false;

		try {
			SQLiteDatabase db = schema.getWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_TYPE, reading.type.toString());
			contentValues.put(COLUMN_EVENT, reading.event.toString());
			contentValues.put(COLUMN_GROUP_ID, reading.groupId);
			contentValues.put(COLUMN_START_TIME, sdf.format(reading.startTime));
			// A null endTime or dischargeRate is left out of the values, so the row keeps what it
			// already holds in those columns instead of having them cleared.
			if (reading.endTime != null) {
				contentValues.put(COLUMN_END_TIME, sdf.format(reading.endTime));
			}
			if (reading.dischargeRate != null) {
				contentValues.put(COLUMN_DISCHARGE_RATE, reading.dischargeRate);
			}
			contentValues.put(COLUMN_DURATION, reading.duration);
			contentValues.put(COLUMN_LEVEL_START, reading.levelStart);
			contentValues.put(COLUMN_LEVEL_END, reading.levelEnd);
			contentValues.put(COLUMN_LEVEL_DELTA, reading.levelDelta);
			contentValues.put(COLUMN_VOLTAGE_START, reading.voltageStart);
			contentValues.put(COLUMN_VOLTAGE_END, reading.voltageEnd);
			
			returnValue = db.update(TABLE_NAME, contentValues, COLUMN_ID + "= ?", new String[] { "" + reading.id }) > 0;
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
		}
	    
		return returnValue;
	}

	/**
	 * Returns up to limit rows, newest START_TIME first, or every row when limit is zero or
	 * negative. An empty table gives an empty list. Any exception gives null, including TYPE or
	 * EVENT text that valueOf cannot match and a date that sdf cannot parse.
	 */
	public List<Battery> getItems(final int limit) {
		List<Battery> batteryList = null;
		
		Cursor cursor = null;

		try {	
			SQLiteDatabase db = schema.getReadableDatabase();
			
			StringBuffer sql = new StringBuffer();
			
			sql.append("select ");
			sql.append(COLUMN_ID);
			sql.append(",");
			sql.append(COLUMN_TYPE);
			sql.append(",");
			sql.append(COLUMN_EVENT);
			sql.append(",");
			sql.append(COLUMN_GROUP_ID);
			sql.append(",");
			sql.append(COLUMN_START_TIME);
			sql.append(",");
			sql.append(COLUMN_END_TIME);
			sql.append(",");
			sql.append(COLUMN_DURATION);
			sql.append(",");
			sql.append(COLUMN_LEVEL_START);
			sql.append(",");
			sql.append(COLUMN_LEVEL_END);
			sql.append(",");
			sql.append(COLUMN_LEVEL_DELTA);
			sql.append(",");
			sql.append(COLUMN_VOLTAGE_START);
			sql.append(",");
			sql.append(COLUMN_VOLTAGE_END);
			// DISCHARGE_RATE is not selected, so rows built here carry no stored rate.
			sql.append(" from ");
			sql.append(TABLE_NAME);
			sql.append(" order by ");
			sql.append(COLUMN_START_TIME);
			sql.append(" desc");
			
			if (limit > 0) {
				sql.append(" limit ");
				sql.append(limit);
			}
			
			batteryList = new ArrayList<Battery>();
			cursor = db.rawQuery(sql.toString(), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
    			
				// The column indexes below follow the select order built above; adding a selected
				// column shifts them.
				Battery reading = new Battery(Battery.Type.valueOf(cursor.getString(1)), Battery.Event.valueOf(cursor.getString(2)));
				reading.id = cursor.getLong(0);
				reading.groupId = cursor.getInt(3);
				reading.startTime = sdf.parse(cursor.getString(4));
				String endTime = cursor.getString(5);
				if (endTime != null) {
				    reading.endTime = sdf.parse(endTime);
				}
				reading.duration = cursor.getInt(6);
				reading.levelStart = cursor.getInt(7);
				reading.levelEnd = cursor.getInt(8);
				reading.levelDelta = cursor.getInt(9);
				reading.voltageStart = cursor.getInt(10);
				reading.voltageEnd = cursor.getInt(11);
				
				batteryList.add(reading);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
			
			batteryList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return batteryList;
	}
	
	/**
	 * Returns null both when the table is empty and when getItems failed.
	 */
	public Battery getLatest() {
		List<Battery> list = getItems(1);
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		
		return null;
	}
	
	/**
	 * Runs three queries over rows with a duration above zero that started at or before statsTime,
	 * and fills one BatteryStats. Any exception discards everything and returns null.
	 */
	public BatteryStats createStats(final Date statsTime){
		BatteryStats stats = null;
		
		Cursor cursor = null;
		try {
			stats = new BatteryStats();
			
			SQLiteDatabase db = schema.getReadableDatabase();
			
			StringBuffer sql = new StringBuffer();
			
			// Charge stats
			Integer totalCount = null;
			Integer totalDuration = null;
			Integer minDuration = null;
			Integer maxDuration = null;
			Integer avgDuration = null;
			
			sql.append("select ");
			sql.append(COLUMN_GROUP_ID);
			sql.append(", count(*), sum(");
			sql.append(COLUMN_DURATION);
			sql.append("), min(");
			sql.append(COLUMN_DURATION);
			sql.append("), max(");
			sql.append(COLUMN_DURATION);
			sql.append("), avg(");
			sql.append(COLUMN_DURATION);
			sql.append(") from ");
			sql.append(TABLE_NAME);
			sql.append(" where ");
			sql.append(COLUMN_DURATION);
			sql.append(" > 0");
			sql.append(" and ");
			sql.append(COLUMN_TYPE);
			sql.append(" = ?");
			sql.append(" and ");
			sql.append(COLUMN_START_TIME);
			sql.append(" <= ?");
			// Each CHARGING group becomes one result row with its own count, sum, minimum, maximum
			// and average duration; the code below merges these rows.
			sql.append(" group by 1"); // 1 = COLUMN_GROUP_ID
			
			cursor = db.rawQuery(sql.toString(), new String[]{Battery.Type.CHARGING.toString(), sdf.format(statsTime)});
			
			// Counts the merged groups so that the summed per-group averages can be divided back
			// down.
			int count = 0;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				totalCount = cursor.getInt(1);
				totalDuration = cursor.getInt(2);
				minDuration = cursor.getInt(3);
				maxDuration = cursor.getInt(4);
				avgDuration = cursor.getInt(5);
				count = 1;
				
				for (int i = 1; i < cursor.getCount(); i++) { // First item has already been processed
					cursor.moveToPosition(i);
					
					totalCount = totalCount + cursor.getInt(1);
					totalDuration = totalDuration + cursor.getInt(2);
					if (cursor.getInt(3) < minDuration) {
						minDuration = cursor.getInt(3);
					}
					if (cursor.getInt(4) > maxDuration) {
						maxDuration = cursor.getInt(4);
					}
					// Sums each group's average as read by getInt, so the final figure is a mean
					// of group means, not of all rows. For example, groups averaging 30 and 50
					// give (30+50)/2 = 40 whatever their sizes.
					avgDuration = avgDuration + cursor.getInt(5);
					
					count = count + 1;
				}
			}
			cursor.close();
			
			stats.chargeCount = totalCount;
			stats.totalChargeTime = totalDuration;
			stats.minChargeTime = minDuration;
			stats.maxChargeTime = maxDuration;
			// When no CHARGING rows match, all five charge figures stay null.
			if (avgDuration != null) {
				avgDuration = avgDuration / (count > 0 ? count : 1);
			}
			stats.avgChargeTime = avgDuration;
			

			// Level stats
			sql = new StringBuffer();
						
			sql.append("select ");
			sql.append(" min(");
			sql.append(COLUMN_LEVEL_END);
			sql.append("), max(");
			sql.append(COLUMN_LEVEL_END);
			sql.append("), avg(");
			sql.append(COLUMN_LEVEL_END);
			sql.append(") from ");
			sql.append(TABLE_NAME);
			sql.append(" where ");
			sql.append(COLUMN_DURATION);
			sql.append(" > 0");
			sql.append(" and ");
			sql.append(COLUMN_START_TIME);
			sql.append(" <= ?");
			
			cursor = db.rawQuery(sql.toString(), new String[]{sdf.format(statsTime)});
			// An aggregate without group by returns one row even when nothing matches, with null
			// values. isNull keeps those as null, and getInt truncates the average.
			if (cursor.getCount() == 1) {
				cursor.moveToPosition(0);
				stats.minLevel = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
				stats.maxLevel = cursor.isNull(1) ? null : Integer.valueOf(cursor.getInt(1));
				stats.avgLevel = cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2));
			}
			cursor.close();
			
			// AVERAGES AND CAPACITY
			sql = new StringBuffer();
			
			sql.append("select ");
			sql.append(COLUMN_TYPE);
			sql.append(",");
			sql.append(COLUMN_GROUP_ID);
			sql.append(", avg(");
			sql.append(COLUMN_LEVEL_DELTA);
			sql.append("), avg(");
			sql.append(COLUMN_DISCHARGE_RATE);
			sql.append(") from ");
			sql.append(TABLE_NAME);
			sql.append(" where ");
			sql.append(COLUMN_DURATION);
			sql.append(" > 0");
			sql.append(" and ");
			sql.append(COLUMN_START_TIME);
			sql.append(" <= ?");
			// Each type and group pair yields that group's average level delta and average
			// discharge rate.
			sql.append(" group by 1,2"); // 1 = COLUMN_TYPE, 2 = COLUMN_GROUP_ID
			
			cursor = db.rawQuery(sql.toString(), new String[]{sdf.format(statsTime)});
			
			int chargeCount = 0;
			int drainageCount = 0;
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				// An unknown TYPE text makes valueOf throw, and the catch then discards all the
				// stats.
				switch (Battery.Type.valueOf(cursor.getString(0))) {
					case CHARGING:
						chargeCount ++;
						if (stats.chargeAvgDelta != null) {
							stats.chargeAvgDelta = stats.chargeAvgDelta + cursor.getInt(2);
						} else {
							stats.chargeAvgDelta = cursor.getInt(2);
						}
						break;
					case DISCHARGING:
						drainageCount ++;
						if (stats.dischargeAvgDelta != null) {
							stats.dischargeAvgDelta = stats.dischargeAvgDelta + cursor.getInt(2);
						} else {
							stats.dischargeAvgDelta = cursor.getInt(2);
						}
						
						if (cursor.getDouble(3) != 0.0) {
							// Capacity is 100 divided by the group's average rate, rounded and
							// made positive: a rate of -2.0 gives 50. Each DISCHARGING group
							// overwrites the value, so the last such row returned sets it. Groups
							// whose rate reads as 0.0 are skipped.
							stats.averageCapacity = (int) Math.abs(Math.round(100.0 / cursor.getDouble(3)));
						}
						break;
					default:
						break;
				}
			}

			if (stats.chargeAvgDelta != null) {
				// Like the charge time, each delta is an integer-divided mean of per-group
				// averages. The matching count is at least 1 whenever a delta has been set.
				stats.chargeAvgDelta = stats.chargeAvgDelta / (chargeCount > 0 ? chargeCount : 1);
			}
			if (stats.dischargeAvgDelta != null) {
				stats.dischargeAvgDelta = stats.dischargeAvgDelta / (drainageCount > 0 ? drainageCount : 1);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage(), ex);
			
			stats = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return stats;
	}
}
