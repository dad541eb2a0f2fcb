/*
 * Schedules, checks and cancels the broadcast of one Intent through AlarmManager. Every method
 * rebuilds the PendingIntent from the same context, request code 0 and intent, so they all refer
 * to the same system alarm.
 */
package jaltaria.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {

    public final int requestCode = 0;

    public Context context;
    public Intent intent;
    public AlarmManager alarmManager;

    public AlarmScheduler (Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancels the alarm, then the PendingIntent itself, so isScheduled reports false afterward.
     */
    public void cancel(){
        PendingIntent pendingIntent = createPendingIntent();
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Tells whether the matching PendingIntent exists, not whether the alarm will fire.
     */
    public boolean isScheduled(){
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists
        boolean alarmUp = (PendingIntent.getBroadcast(this.context, requestCode,
                this.intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        return alarmUp;
    }

    public final PendingIntent createPendingIntent(){
        return PendingIntent.getBroadcast(this.context, requestCode, this.intent, PendingIntent
                .FLAG_IMMUTABLE);
    }

    /**
     * Inexact repeating alarm on wall-clock time that wakes the device, first firing
     * startAfterMilis from now.
     */
    public void scheduleRepeating(long startAfterMilis, long repeatMilis){
        //TODO need to account for users turning their clock back or forward?
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()
                + startAfterMilis), repeatMilis, createPendingIntent());
    }

    /**
     * Sets today's date at the given time; if that time has passed, AlarmManager fires at once.
     */
    public void scheduleAt(int hour, int minute, int second){

        Calendar calendar = Calendar.getInstance();

        // They've selected a time tomorrow
        if (hour > 23) {
            // Hours past 23 roll into later days: hour 30 gives one day ahead at 06:00.
            int days = hour / 24;
            calendar.add(Calendar.DATE, days);
            calendar.set(Calendar.HOUR_OF_DAY, (hour - (days * 24)));
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        }

        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);


        this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                createPendingIntent());
    }
}
