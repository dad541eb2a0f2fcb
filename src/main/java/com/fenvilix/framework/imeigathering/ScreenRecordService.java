package com.fenvilix.framework.imeigathering;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;

/**
 * Foreground service that keeps the recording overlay on screen. The running instance and its
 * overlay are exposed statically.
 */
public class ScreenRecordService extends Service {
    protected static ScreenRecordService instance = null;
    public static DrawWindow overlay;

    public static ScreenRecordService getInstanceScreenRecordService() {
        return instance;
    }

    /**
     * Works only after onCreate has created the overlay.
     */
    public void actionChanged(String action){overlay.actionChanged(action);}

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before anything else in onCreate because a service started in the foreground must
        // call startForeground promptly. From API 26 the notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundNotification();
        else
            startForeground(1, new Notification());
        instance=this;

         // The overlay gets this service as its context, which is why DrawWindow starts activities
         // with FLAG_ACTIVITY_NEW_TASK.
         overlay =new DrawWindow(this);
         overlay.open();
    }

    @Override
    public void onDestroy() {
        if (overlay != null) {
            overlay.close();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void startForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "example.permanence";
        String channelName = "Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        // Creating a channel whose id already exists leaves it unchanged, so this can run on every
        // onCreate.
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(new SettingsAdapter(this).getAppName())
                .setContentText("")
                .setSmallIcon(R.drawable.imei_info_icon)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground requires a non-zero notification id.
        startForeground(2, notification);
    }
}
