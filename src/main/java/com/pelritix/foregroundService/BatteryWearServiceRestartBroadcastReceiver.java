/*
 * Receives the restart broadcast that the battery wear service sends from onDestroy after a stop
 * that was not requested. It logs under the SERVICE_DESTROY_CHECK tag, builds an AppUtils and
 * swallows any exception.
 */
package com.pelritix.foregroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.util.AppUtils;

public class BatteryWearServiceRestartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerSDK.getInstance().log(context, Log.INFO, "SERVICE_DESTROY_CHECK", "onReceive ", " ");
        try {
            AppUtils appUtils = new AppUtils(context);
        } catch (Exception e){

        }
    }
}
