/*
 * Receives hub push events. When the bundle's "cmd" value begins with COMMAND_INSURANCE_STATUS, it
 * posts a system notification that uses the bundle's "text" as both title and body. Tapping the
 * notification opens the app's launch activity with a marker extra. InsuranceFeature subscribes
 * and unsubscribes a single instance.
 */
package com.fenvilix.insurance.feature;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.insurance.R;

public class PushHandler implements IPushEvent
{
    public static final String TAG = "InsurancePush";
    /**
     * This is matched as a prefix, so any command beginning with these characters triggers a
     * notification.
     */
    public static final String COMMAND_INSURANCE_STATUS = "PI";
    /**
     * Set to true on the launch intent so the opened activity can tell that it was started from
     * this notification.
     */
    public static final String NOTIFICATION_SENT = "NOTIFICATION_INSURANCE_RECEIVED";
    /**
     * Used only as the PendingIntent request code; the notification itself is posted with id 1.
     */
    public static final int NOTIFICATION_ID = 11085;

    @Override
    public void onEvent(Context context, Bundle bundle)
    {
        String action = bundle.getString("cmd");
        String text = bundle.getString("text");

        Log.d(TAG, "Received PUSH notification of " + action + " " + text);

        // A null or empty command is ignored, while a null text is passed straight through as the
        // message.
        if (!TextUtils.isEmpty(action) && action.startsWith(COMMAND_INSURANCE_STATUS))
        {
            showAppNotification(context, text);
        }
    }

    public void showAppNotification(Context context, String message)
    {
        // The launch intent of the app's own package is used. FLAG_ACTIVITY_NEW_TASK is needed
        // because the start comes from a non-activity context.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        appIntent.putExtra(NOTIFICATION_SENT, true);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingAppIntent = PendingIntent.getActivity(context.getApplicationContext(), NOTIFICATION_ID, appIntent, 0);

        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The channel's description is set to the
        // current message on each call, and on older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            notificationChannel.setDescription(message);

            notificationManager.createNotificationChannel(notificationChannel);
        }


            // The second setDefaults call replaces DEFAULT_ALL, so only the default sound and
            // lights apply.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

                // Set the Notification UI parameters
            mNotifyBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(message)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingAppIntent)
                    .setContentText(message);

                // Because the id is fixed, each new notification from this handler replaces the
                // one shown before it.
                notificationManager.notify(1, mNotifyBuilder.build());
    }
}
