/*
 * Builds the two notifications used by the battery-wear flow: an ongoing one with a resource title
 * and a caller-supplied message, and a result notification whose message can also show expanded.
 * On Android O and later, each method first registers its own high-importance channel, then builds
 * with the platform Notification.Builder. Earlier versions use NotificationCompat with default
 * priority and no channel. Both methods attach the same broadcast PendingIntent as the tap action:
 * action "BatteryFGResult" with request code 100. Neither method posts the notification; callers
 * pass the returned object to the system themselves.
 */
package com.pelritix.foregroundService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelritix.R;

public class NotificationHelper {

    public static Notification createForeGroundNotification(Context context, String msg) {
        // Channels and the channel-based builder exist only from API 26, so everything
        // channel-related stays in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intentNotification = new Intent();
            intentNotification.setAction("BatteryFGResult");
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // set there; older versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, 0);

            }
            String NOTIFICATION_CHANNEL_ID = "Blancco";
            CharSequence channelName = "Channel One";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = NotificationChannelFactory.create(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A null sound makes this channel silent, unlike the result channel, which keeps the
            // default sound.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an existing channel id again is allowed; the system keeps the
            // importance, light and sound settings from the first registration.
            notificationManager.createNotificationChannel(notificationChannel);
            String title = context.getString(R.string.sdk__battery_wear_notification_title);
            // Not auto-cancelled and ongoing, so the user cannot swipe it away. onlyAlertOnce
            // stops it from alerting again when the same notification is updated with new text.
            return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.sdk_notification_battery_icon)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true).setOngoing(true)
                    .build();
        } else {
            // Pre-O path: no channel is created, and the notification is not set ongoing here.
            Intent intentNotification = new Intent();
            intentNotification.setAction("BatteryFGResult");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, 0);
            String title = context.getString(R.string.sdk__battery_wear_notification_title);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.sdk_notification_battery_icon)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true);
            notification.setContentIntent(pendingIntent);
            return notification.build();
        }
    }

    /**
     * On O and later, status decides whether the result stays ongoing: true keeps it pinned, and
     * false lets the user dismiss it. Tapping it cancels it either way because autoCancel is on.
     */
    public static Notification createResultNotification(Context context, String msg, boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intentNotification = new Intent();
            intentNotification.setAction("BatteryFGResult");
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, 0);

            }
            // A separate channel id keeps result alerts under their own user-visible settings,
            // apart from the silent foreground channel.
            String NOTIFICATION_CHANNEL_ID = "Blancco Result";
            CharSequence channelName = "Channel Two";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = NotificationChannelFactory.create(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            String title = context.getString(R.string.sdk__battery_wear_result_notification_title) ;

            // BigTextStyle lets a long message show in full when expanded instead of being cut to
            // one line.
            return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.sdk_notification_battery_icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true).setOngoing(status)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .build();
        } else {
            // Before O the status argument is not applied, so the result notification is never
            // ongoing on those versions.
            Intent intentNotification = new Intent();
            intentNotification.setAction("BatteryFGResult");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intentNotification, 0);

            String title = context.getString(R.string.sdk__battery_wear_result_notification_title);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.sdk_notification_battery_icon)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
            notification.setContentIntent(pendingIntent);
            return notification.build();
        }
    }
}
