/*
 * Handles each broadcast it receives by appending a BootReceiver line to the battery wear log when
 * that log file exists. It then builds an AppUtils from the context and swallows any exception
 * raised along the way.
 */
package com.pelritix.foregroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelritix.util.AppUtils;
import com.pelritix.util.csvutils.CsvBatteryWearFg;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CsvBatteryWearFg csvFileUtil = new CsvBatteryWearFg(context);
            if (csvFileUtil.isBatteryWearTestLogFilePresent()) {
                csvFileUtil.writeFGLogs("BootReceiver on receive ");
            }
            AppUtils appUtils = new AppUtils(context);
        } catch (Exception e) {

        }
    }

}
