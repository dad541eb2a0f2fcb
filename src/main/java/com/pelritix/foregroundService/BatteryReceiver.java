/*
 * Broadcast receiver that reads each incoming intent's action; the public batteryLevel field
 * starts at 0.
 */
package com.pelritix.foregroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryReceiver extends BroadcastReceiver {

    public int batteryLevel = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }


}
