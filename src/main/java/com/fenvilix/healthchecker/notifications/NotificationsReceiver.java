/*
 * Handles broadcasts once a trade-in estimate exists. After device boot it reschedules the expiry
 * alarm; for any other broadcast it builds and posts a notification describing the quote, then
 * sends an analytics event. The message text comes from buildMessage, which reads the primary
 * outcome and quote state from TradeManager. When no estimate is stored, the receiver does nothing
 * at all.
 */
package com.fenvilix.healthchecker.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

import jaltaria.alarm.TradeAlarmScheduler;
import jaltaria.tracking.HealthEventSender;

/**
 * Handles delayed and boot notifications.
 */
public class NotificationsReceiver extends BroadcastReceiver {

    public static final String TAG = "NotificationsReceiver";
    /**
     * Serves as both the notification id and the PendingIntent request code. Posting again with
     * the same id replaces the earlier notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 101;

    // Extra data identifiers
    public static final String EXTRA_NOTIFICATION_SENT = "NOTIFICATION_SENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String LOG = TAG + " onReceive()";
        Log.d(TAG, LOG);

        TradeManager tradeManager = TradeManager.get(context.getApplicationContext());
        boolean hasEstimate = tradeManager.hasEstimate();
        // Without an estimate there is no alarm to reschedule and no message to show, so the
        // receiver exits before either branch.
        if (!hasEstimate) {
            return;
        }

        // Check if this receiver was called after the device booted
        boolean calledFromNotifications = false;
        // A null intent or an empty action falls through to the notification branch.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            calledFromNotifications = true;
        }

        if (calledFromNotifications) {
            // Reschedule the expiry alarm after a reboot
            TradeAlarmScheduler tradeAlarmScheduler = new TradeAlarmScheduler(context);
            tradeAlarmScheduler.scheduleExpiryAlarm();
        } else {
            // Otherwise build and show the notification
            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            String appName = settingsAdapter.getAppName();
            String message = buildMessage(context, tradeManager);
            Log.d(TAG, "message: " + message);

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Marks the launch so the opened activity can tell it was started from this
            // notification.
            launchIntent.putExtra(EXTRA_NOTIFICATION_SENT, true);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE keeps the intent's extras fixed once it is handed to the system. The
            // same PendingIntent serves both the tap and the action button.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFICATION_ID, launchIntent, PendingIntent.FLAG_IMMUTABLE);

            // Posts to the channel id "Device Tests". BigTextStyle lets a long message expand
            // beyond the single-line content text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "Device Tests")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(appName)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            builder.addAction(R.drawable.ic_scan_done_36dp, context.getString(R.string.health_checker__go), contentIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
            notificationManager.notify(NOTIFICATION_ID, builder.build());

            HealthEventSender.sendEventWithTradeProvider(context, HealthAnalyticsEvent.NOTIFICATION_SENT);
        }
    }

    /**
     * Returns one of two formatted messages, or an empty string when neither case applies, such as
     * a successful quote that is not of quote type. The amount is the currency code followed
     * directly by the value rounded to a whole number: code "$" with estimate "249.6" gives
     * "$250". A value string that is not numeric makes Double.valueOf throw.
     */
    public final String buildMessage(Context context, TradeManager tradeManager) {
        String notificationMessage = "";

        Outcome primaryOutcome = tradeManager.getPrimaryOutcome();
        String currencyCode = (String) primaryOutcome.getValue("CURRENCY_CODE");

        // When called from onReceive, hasEstimate is already true, so this branch depends only on
        // the quote having failed.
        if (tradeManager.hasEstimate() && !tradeManager.isQuoteSuccessful()) {
            // Final quote failed
            String tradeInValueEstimate = currencyCode + String.valueOf(Math.round(Double.valueOf(tradeManager.getEstimateValue())));
            notificationMessage = String.format(context.getString(R.string.trade_in__tradein_no_final_quote_message), tradeInValueEstimate);
        } else if (tradeManager.isTypeQuote() && tradeManager.isQuoteSuccessful()) {
            // Final quote succeed
            String tradeInValueQuote = currencyCode + String.valueOf(Math.round(Double.valueOf((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTE))));
            notificationMessage = String.format(context.getString(R.string.trade_in__tradein_after_final_quote_message), tradeInValueQuote);
        }
        return notificationMessage;
    }
}
