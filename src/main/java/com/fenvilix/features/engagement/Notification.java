/*
 * Posts an engagement message as a system notification and handles taps on it. notify builds view
 * and dismiss or delete PendingIntents. Each one targets this activity, carries the Message as an
 * extra and is pinned to the app's own package. onCreate reads the action, runs the matching step
 * and finishes at once without showing a screen. The notification id is the message id cast to int
 * in both notify and onCreate, so those two places must cast the same way to cancel the right
 * notification.
 */
package com.fenvilix.features.engagement;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.features.core.CoreFeature;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;

@Deprecated
public final class Notification extends AppCompatActivity {

    public static final String NOTIFICATION_TYPE = "NOTIFICATION";
    public static final String ACTION_VIEW_TYPE = "ACTION_VIEW";
    public static final String ACTION_DISMISS_TYPE = "ACTION_DISMISS";
    public static final String ACTION_DELETE_TYPE = "ACTION_DELETE";

    public static void notify(final Context context, Message message) {
        // The current time in milliseconds, truncated to int, is used as the request code. The
        // view and dismiss/delete intents share this code, but their actions differ, so the system
        // keeps their PendingIntents separate.
        int requestCode = (int) System.currentTimeMillis();
        Intent viewIntent = new Intent(context, Notification.class);
        viewIntent.setAction(ACTION_VIEW_TYPE);
        viewIntent.putExtra(EngagementFeature.MESSAGE_KEY, message);
        // onCreate acts only when the intent's package equals the app's, so every intent built
        // here sets it explicitly.
        viewIntent.setPackage(context.getApplicationContext().getPackageName());
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(context, requestCode, viewIntent, PendingIntent.FLAG_IMMUTABLE);

        android.app.Notification hiddenNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(R.string.common__hidden_notificiation))
                .setOngoing(true)
                .setAutoCancel(false)
                .build();

        NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context, CoreFeature.CORE_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(Html.fromHtml(message.title).toString())
                .setContentIntent(viewPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_LIGHTS)
                .setPublicVersion(hiddenNotification);

        // Body text and the expanded big-text style are added only when the body is non-empty;
        // otherwise the notification shows just the title.
        if (!TextUtils.isEmpty(message.body)) {
            publicNotificationBuilder
                    .setContentText(Html.fromHtml(message.body).toString())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message.body).toString()));
        }

        Intent dismissIntent = new Intent(context, Notification.class);
        dismissIntent.putExtra(EngagementFeature.MESSAGE_KEY, message);
        // LEASE messages, matched case-insensitively, get a single Dismiss action that deletes the
        // message. All other types get View offer plus Not now, which only cancels the
        // notification.
        if (!message.type.equalsIgnoreCase("LEASE")) {
            publicNotificationBuilder.addAction(0, context.getText(R.string.common__engm_view_offer), viewPendingIntent);
            dismissIntent.setAction(ACTION_DISMISS_TYPE);
            dismissIntent.setPackage(context.getApplicationContext().getPackageName());
            PendingIntent dismissPendingIntent =
                    PendingIntent.getActivity(context, requestCode, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
            publicNotificationBuilder.addAction(0, context.getText(R.string.common__not_now), dismissPendingIntent);
        } else {
            dismissIntent.setAction(ACTION_DELETE_TYPE);
            dismissIntent.setPackage(context.getApplicationContext().getPackageName());
            PendingIntent deletePendingIntent =
                    PendingIntent.getActivity(context, requestCode, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
            publicNotificationBuilder.addAction(0, context.getText(R.string.common__dismiss), deletePendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Posting again with the same message id replaces the earlier notification.
        notificationManager.notify((int) message.id, publicNotificationBuilder.build());
    }

    /**
     * After cancelling, blocks the calling thread for 300 ms. An interruption is only printed.
     */
    public static void removeNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is no message to act on, so the activity closes right away.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        Message message = (Message) getIntent().getExtras().get(EngagementFeature.MESSAGE_KEY);
        String action = getIntent().getAction();
        String pack = getIntent().getPackage();
        // A missing action, a foreign package or an unknown action falls through to finish with
        // nothing done.
        if (action != null && pack != null && pack.equals(getApplicationContext().getPackageName())) {
            switch (action) {
                case Notification.ACTION_VIEW_TYPE:
                    MessageUtils.showMessage(this, message);
                    // View shows the message first and then clears its notification.
                    removeNotification(this, (int) message.id);
                    break;
                case Notification.ACTION_DISMISS_TYPE:
                    removeNotification(this, (int) message.id);
                    break;
                case Notification.ACTION_DELETE_TYPE:
                    // Delete removes the message through MessageUtils and does not call
                    // removeNotification here.
                    MessageUtils.deleteMessage(this, message);
                    break;
                default:
                    break;
            }
        }
        finish();
    }

}
