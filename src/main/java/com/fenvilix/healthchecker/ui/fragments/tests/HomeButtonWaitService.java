package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenvilix.healthchecker.feature.DeviceTestsFeature;

/**
 * Started by the button tests once the home button has sent the app to the background. After a
 * home press Android holds back activity starts from apps for a few seconds, so the direct
 * relaunch the test makes may not come through; this service waits that time out as a short
 * foreground service, brings the app's task back to the front and stops.
 */
public class HomeButtonWaitService extends Service {

    /**
     * How long Android may block app-started activities after a home press.
     */
    public static final long APP_SWITCH_WAIT_MILLIS = 5000;
    private static final int NOTIFICATION_ID = 4711;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), DeviceTestsFeature.NOTIFICATION_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.fenvilix.R.drawable.ic_notification)
                .setLocalOnly(true)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // A second home press restarts the wait.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(launch);
            }
            stopSelf();
        }, APP_SWITCH_WAIT_MILLIS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
