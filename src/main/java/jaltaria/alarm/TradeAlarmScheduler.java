/*
 * Schedules one exact wake-up alarm that broadcasts to NotificationsReceiver, timed from the
 * EXPIRY value of TradeManager's primary outcome. Nothing is scheduled if that outcome is already
 * expired or the alarm service is missing.
 */
package jaltaria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.healthchecker.notifications.NotificationsReceiver;
import com.fenvilix.healthchecker.trade.TradeManager;

import java.util.Calendar;
import java.util.Date;

import jaltaria.tradeutils.TradeFormatUtils;

/**
 * Schedules the local trade expiry alarm.
 */
public class TradeAlarmScheduler {

    public static final String TAG = "TradeNotifications";
    public static final int NOTIFICATION_ID = 101;

    public static final long SIX_HOURS_MS = 21_600_000L;
    public static final long ONE_DAY_MS = 86_400_000L;

    public final Context context;

    public TradeAlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scheduleExpiryAlarm() {
        TradeManager manager = TradeManager.get(context);
        if (manager.getPrimaryOutcome() != null && TradeFormatUtils.isExpired(manager.getPrimaryOutcome())) {
            Log.d(TAG, "Expired, not setting alarm");
            return;
        }

        Intent intent = new Intent(context, NotificationsReceiver.class);
        // Every call builds the same PendingIntent, so a new alarm replaces the previous one
        // instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // EXPIRY must hold a Date or null, otherwise this cast throws ClassCastException.
        Date expiry = manager.getPrimaryOutcome() != null ? (Date) manager.getPrimaryOutcome().getValue("EXPIRY") : null;
        // With ONE_DAY_MS / 8 = 10,800,000: a value strictly between the two limits fires three
        // hours from now; one below SIX_HOURS_MS, say 4,000,000, fires at time 2,000,000; null or
        // any other value fires a day from now.
        if (expiry != null && expiry.getTime() > SIX_HOURS_MS && expiry.getTime() < ONE_DAY_MS) {
            calendar.setTimeInMillis(System.currentTimeMillis() + (ONE_DAY_MS / 8));
        } else if (expiry != null && expiry.getTime() < SIX_HOURS_MS) {
            calendar.setTimeInMillis(new Date(expiry.getTime() / 2).getTime());
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis() + ONE_DAY_MS);
        }

        // Any exception, such as a SecurityException when exact alarms are not allowed, is printed
        // and no alarm is set.
        try {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
