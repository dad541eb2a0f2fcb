/*
 * Keeps an Android context and passes it to a new PowerUtils on each call, which returns the
 * current battery reading.
 */
package jaltaria.sysinfo;

import android.content.Context;

import com.fenvilix.healthchecker.utils.PowerUtils;

public class BatteryInfoCollector {

	public Context context;

	public BatteryInfoCollector(Context context) {
		this.context = context;
	}

	public PowerUtils.Reading readBatteryReading() {
		PowerUtils powerUtils = new PowerUtils();
		return powerUtils.getBatteryReading(context);
	}

}
