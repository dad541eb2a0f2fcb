package com.fenvilix.features.location.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;

public class SignalFlareTimer {
    public static final int REQUEST_CODE = 0;

    /**
     * Every call builds the same action, package and request code, so cancel matches the alarm
     * that start set. The package limits delivery to this app.
     */
    public static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent("com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancel(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(createPendingIntent(context));
    }

    public static void start(Context context, int minutes) {
        // If the Fraud feature is not enabled, any pending alarm is cleared and none is set.
        if (Hub.getSettings(context).getFeatureState(ConfigFeature.Fraud) != ConfigFeatureState.ENABLED) {
            cancel(context);
            return;
        }

        // The 60000L literal makes this long arithmetic, so large minute counts do not overflow
        // int. For example, 5 minutes adds 300000 ms.
        long triggerTime = System.currentTimeMillis() + (minutes * 60000L);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A matching PendingIntent replaces the earlier alarm, so only one timeout is ever
        // pending.
        alarms.set(AlarmManager.RTC_WAKEUP, triggerTime, createPendingIntent(context));
        Log.d("SignalFlareTimer", "Next alarm time: " + triggerTime);
    }
}
