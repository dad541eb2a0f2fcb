/*
 * Takes a one-off snapshot of battery and power state. getBatteryReading reads the last
 * battery-changed broadcast and the battery and power system services, then copies their values
 * into a new Reading. Any value the platform does not report stays null. Status and health codes
 * are turned into text, and health uses the HEALTH_ constants declared here. Reading is a
 * non-static inner class, so only a PowerUtils instance can create it, and nothing is kept between
 * calls.
 */
package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.os.BatteryManager;
import android.os.PowerManager;

public class PowerUtils {
	
    /**
     * Text values for Reading.health, one for each BatteryManager health code handled below; an
     * unmatched code leaves health null instead.
     */
    public static final String HEALTH_GOOD = "GOOD";
	public static final String HEALTH_OVERHEAT = "OVERHEAT";
	public static final String HEALTH_DEAD = "DEAD";
	public static final String HEALTH_OVERVOLTAGE = "OVER_VOLTAGE";
	public static final String HEALTH_FAILURE = "UNSPECIFIED_FAILURE";
	public static final String HEALTH_COLD = "COLD";
	public static final String HEALTH_UNKNOWN = "UNKNOWN";

	/**
	 * Returns a Reading whose fields are all null when the broadcast cannot be read; otherwise
	 * each field is filled on its own, so a caller must null-check every one.
	 */
	public Reading getBatteryReading(Context context){

		Intent batteryIntent = null;
		try{
			// With a null receiver nothing is registered; the call only returns the last sticky
			// ACTION_BATTERY_CHANGED intent, or null if there is none.
			batteryIntent = context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (ReceiverCallNotAllowedException e){
			e.printStackTrace();
		}

		Reading reading = new Reading();

		if(batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// The intent extras default to -1 when absent, and that sentinel is mapped to null
			// rather than stored.
			reading.currentLevel = (level != -1)? level : null;

			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Scale is stored divided by 100, so a scale of 100 gives 1.0.
			reading.capacity = (scale != -1)? (float) (scale/100.00) : null;

			// Integer division truncates the percentage, e.g. level 45 on scale 100 gives 45, and
			// level 1 on scale 3 gives 33.
			reading.currentPercent = (level != -1 && scale != -1)? (level * 100) / scale : null;

			int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			reading.voltage = (voltage != -1)? voltage : null;

			int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			// Temperature arrives in tenths of a degree Celsius, so 312 becomes 31.2.
			reading.temp = (temperature != -1)? temperature / 10.0 : null;

			int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Any status code outside these five leaves status null.
			switch (batteryStatus) {
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					reading.status = "NOT_CHARGING";
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					reading.status = "CHARGING";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					reading.status = "DISCHARGING";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					reading.status = "FULL";
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					reading.status = "UNKNOWN";
					break;
				default:
					break;
			}

			switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)){
				case BatteryManager.BATTERY_HEALTH_GOOD:
					reading.health = HEALTH_GOOD;
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					reading.health = HEALTH_DEAD;
					break;
				case BatteryManager.BATTERY_HEALTH_COLD:
					reading.health = HEALTH_COLD;
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					reading.health = HEALTH_OVERVOLTAGE;
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					reading.health = HEALTH_OVERHEAT;
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					reading.health = HEALTH_FAILURE;
					break;
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					reading.health = HEALTH_UNKNOWN;
					break;
				default:
					break;
			}

			BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
			int capacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
			// These getIntProperty results treat 0 as unsupported and store null, so a true zero
			// reading also becomes null.
			reading.capacitymAh = capacity != 0 ? capacity : null;

			int avgCurrent = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
			reading.averagemA = avgCurrent != 0 ? avgCurrent : null;

			int currNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
			reading.instantmA = currNow != 0 ? currNow : null;

			int energy = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
			reading.remainingnWh = energy != 0 ? energy : null;

			PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			reading.powerSaveMode = pManager.isPowerSaveMode();

			reading.technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// Only a plug value of 0, meaning on battery, gives false; any other value gives true.
			reading.charging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) != 0;
		}
		return reading;
	}

	/**
	 * Plain holder with public fields; its wrapper types let null mean not reported.
	 */
	public class Reading{
		public Integer currentLevel;
		public Integer capacitymAh;
		public Integer currentPercent;
		public Integer voltage;
		public Double temp;
		public String status;
		public String health;		//health state
		public Float capacity;
		public String technology;
		public Boolean charging;
		public Integer averagemA;
		public Integer instantmA;
		public Integer remainingnWh;
		public Boolean powerSaveMode;
	}
		
}
