/*
 * Handles a broadcast by writing a foreground log line through CsvBatteryWearFg, only when its
 * battery-wear test log file is present, then builds an AppUtils for the context.
 */
package com.pelritix.foregroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelritix.util.AppUtils;
import com.pelritix.util.csvutils.CsvBatteryWearFg;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Exception here is caught and dropped, so onReceive returns normally.
        try {

            CsvBatteryWearFg csvBatteryWearFg = new CsvBatteryWearFg(context);

            if (csvBatteryWearFg.isBatteryWearTestLogFilePresent()) {
                csvBatteryWearFg.writeFGLogs("AlarmReceiver on receive ");
            }
            AppUtils appUtils = new AppUtils(context);


        } catch (Exception ex) {


        }
    }





}
