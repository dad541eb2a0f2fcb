/*
 * Listens for power connect and disconnect broadcasts and appends a line to the battery-wear
 * foreground log when that log file already exists. onReceive maps each of the two actions to a
 * status word passed to startServicePlugIn and ignores any other action. startServicePlugIn also
 * reads the serviceStatus preference with a default of 0 and checks whether
 * BatteryWearForegroundService is running.
 */
package com.pelritix.foregroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelritix.util.AppUtils;
import com.pelritix.util.csvutils.CsvBatteryWearFg;

public class PlugInControlReceiver extends BroadcastReceiver {

     @Override
     public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
               startServicePlugIn(context,"Connected");
               
          } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
              startServicePlugIn(context,"Disconnected");
          }
     }

     public final void startServicePlugIn(Context mContext, String connectStatus) {
          CsvBatteryWearFg csvFg = new CsvBatteryWearFg(mContext);
          // Writes the log entry only when a battery-wear test log file is already present.
          if (csvFg.isBatteryWearTestLogFilePresent()) {
               csvFg.writeFGLogs("PlugInControlReceiver on  receive startServicePlugIn "+connectStatus);
          }
          AppUtils appUtils = new AppUtils(mContext);
          appUtils.getPrefInt("serviceStatus", 0);
          appUtils.isMyServiceRunning(BatteryWearForegroundService.class, mContext);
     }

     public final void startServicePlugOut(Context mContext) {
          // Any exception from creating the log helper or writing the entry is caught and dropped,
          // so a logging failure cannot crash the receiver.
          try {
               CsvBatteryWearFg csvFg = new CsvBatteryWearFg(mContext);
               if (csvFg.isBatteryWearTestLogFilePresent()) {
                    csvFg.writeFGLogs("PlugInControlReceiver on  receive ACTION_POWER_DISCONNECTED ");
               }
               new AppUtils(mContext);
          }catch (Exception e){
               // logging failures are ignored
          }

     }
}
