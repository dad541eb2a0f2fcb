/*
 * Turns a push event whose "type" is exactly "DIAGNOSTIC" into a notification that opens the
 * diagnostics play in PlayerActivity; every other event is ignored. The bundle's msgTitle and
 * msgBody supply the title and both the collapsed and expanded text.
 */
package jaltaria.diagnostics2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;

/**
 * Event  handler for diagnostic notifications
 */
public class DiagnosticNotifier implements IPushEvent {
    @Override
    public void onEvent(Context context, Bundle bundle) {
        String type = bundle.getString("type");
        if (null != type && type.equals("DIAGNOSTIC")) {
            String msgTitle = bundle.getString("msgTitle");
            String msgBody = bundle.getString("msgBody");

            //Create intent to launch Diagnostics
            Intent diagnosticIntent = new Intent(context, PlayerActivity.class);
            diagnosticIntent.putExtra("PLAYER_PLAY", new Diagnostics().getPlay(context));
            // NEW_TASK is needed because the activity is started from a context that need not be
            // an Activity.
            diagnosticIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without FLAG_UPDATE_CURRENT, an existing matching PendingIntent with request code
            // 101 keeps its original extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, diagnosticIntent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = "diagnostics";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Diagnostics", NotificationManager.IMPORTANCE_DEFAULT);
                // Channels are required from Android O on; creating one that already exists keeps
                // the existing channel, so doing this on each event is harmless.
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(com.fenvilix.R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody))
                    .setContentTitle(msgTitle)
                    .setContentText(msgBody)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .addAction(R.drawable.ic_scan_done_36dp, "GO", pendingIntent);
            // Tapping the notification and pressing GO fire the same PendingIntent, and the fixed
            // id 101 makes a new diagnostic notification replace one still shown.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(101, builder.build());
        }
    }
}
