/*
 * Posts a single notification that opens the app's launch activity when tapped. On API 26 and
 * above it first creates a channel whose id and name are the app name from SettingsAdapter. The
 * builder uses that same id, so both must agree for the notification to appear on that channel.
 */
package com.fenvilix.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;

public class Notifications {

	public static void createNotification(Context context, String notificationTitle, String notificationText) {
		// A null context or a missing NotificationManager makes the call a silent no-op.
		if (context == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager == null) {
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());

		// FLAG_IMMUTABLE is required for PendingIntents in apps targeting API 31 and above;
		// request code 0 means repeated calls reuse the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel nc = new NotificationChannel(new SettingsAdapter(context).getAppName(),
					new SettingsAdapter(context).getAppName(), importance);
			nc.setDescription(notificationText);
			nc.enableVibration(false);
			nc.enableLights(true);
			// The importance given to the constructor is lowered to IMPORTANCE_LOW before the
			// channel is registered, so the channel is created with low importance and plays no
			// sound.
			nc.setImportance(NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(nc);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, new SettingsAdapter(context).getAppName());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);

		builder.setContentTitle(notificationTitle);
		builder.setContentText(notificationText);


		builder.setContentIntent(contentIntent);
		builder.setWhen(System.currentTimeMillis());
		// These defaults take effect only below API 26; from API 26 on, the channel's settings
		// govern sound, vibration and lights.
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
		textStyle.bigText(notificationText);

		builder.setStyle(textStyle);

		builder.setTicker(new SettingsAdapter(context).getAppName());

		Notification notification = builder.build();


		// A fixed id means each call replaces the notification already shown instead of adding
		// another.
		int NOTIFICATION_REF = 10001;

		notificationManager.notify(NOTIFICATION_REF, notification);
	}

}
