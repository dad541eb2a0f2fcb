package com.fenvilix.features.fraud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.fenvilix.features.location.utils.SignalFlareTimer;
import com.fenvilix.features.location.v5.UpdateLocationService;

/**
 * Receives the signal flare alarm that SignalFlareTimer sets: while the battery is at or below the
 * low level the configuration gave (FraudConfig stores it as "signalFlareLowLevel"), the device sends
 * its location, and the next alarm is set.
 */
public class SignalFlareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String lowLevel = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE)
                .getString("signalFlareLowLevel", null);
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        if (!TextUtils.isEmpty(lowLevel) && level >= 0 && level <= Integer.parseInt(lowLevel.trim())) {
            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
        }

        SignalFlareTimer.start(context, FraudFeature.SIGNAL_FLARE_INTERVAL);
    }
}
