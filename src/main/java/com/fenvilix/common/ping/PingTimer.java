/*
 * Builds the ping broadcast for this app's package and sets or cancels a wake-up alarm that sends
 * it. start and cancel both build the same PendingIntent, with the same action, package and
 * request code, so cancel removes the alarm that start set.
 */
package com.fenvilix.common.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PingTimer {
    public static final long INTERVAL_DAY_IN_MILIS = 24 * 60 * 60 * 1000L;
    public static final int REQUEST_CODE = 0;

    public static PendingIntent createPendingIntent(Context context)
    {
        Intent intent = new Intent("com.fenvilix.core.PING");
        // Limiting the intent to this app's package means only its own receivers get the ping.
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancel(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            alarmManager.cancel(createPendingIntent( context.getApplicationContext()));
        }
    }

    public static void start(Context context, long delay)
    {
        // The alarm fires one day from now; for example, starting at time T gives T plus
        // 86,400,000 milliseconds.
        long triggerAtTime = System.currentTimeMillis() + INTERVAL_DAY_IN_MILIS;

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null)
        {
            // RTC_WAKEUP wakes the device at that wall-clock time, and setting an alarm with an
            // equal PendingIntent replaces any earlier one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, createPendingIntent( context.getApplicationContext() ));
        }
    }
}
