/*
 * Runs posted ITask objects one at a time on a dedicated background thread inside a service that
 * can be promoted to the foreground. postTask packs the task into the start intent, onStartCommand
 * unpacks it and posts it to the handler created in onCreate, and onDestroy unregisters the
 * receivers and stops that thread. The service also turns system screen on and off events into app
 * broadcasts. On API 24 and 25 only, it also hosts a connectivity receiver.
 */
package com.fenvilix.framework.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.framework.receivers.InhanceConnectivityReceiver;

import java.io.Serializable;

public class CoreService extends Service {
    public static final String ACTION_BACKGROUND = "com.yougetitback.androidapplication.BACKGROUND";
    public static final String ACTION_FOREGROUND = "com.yougetitback.androidapplication.FOREGROUND";
    public static final String SCREEN_OFF_INTENT = "com.fenvilix.SCREEN_OFF";
    public static final String SCREEN_ON_INTENT = "com.fenvilix.SCREEN_ON";
    public static final String TAG = "CoreService";
    public static final String TASK = "TASK";
    public BroadcastReceiver connectivityReceiver;
    /**
     * Bound to the HandlerThread started in onCreate, so tasks run one after another off the main
     * thread, in the order they were posted.
     */
    public Handler handler;
    public BroadcastReceiver screenReceiver;

    /**
     * Rebroadcasts the system screen on and off events as the matching app intents; an intent with
     * a null action is ignored.
     */
    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    context.sendBroadcast(new Intent(CoreService.SCREEN_ON_INTENT));
                } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    context.sendBroadcast(new Intent(CoreService.SCREEN_OFF_INTENT));
                }
            }
        }
    }

    /**
     * The task travels as a Serializable extra, so it and everything it references must be
     * serializable. From API 26 the service starts through startForegroundService, which requires
     * a prompt startForeground call; onStartCommand makes that call.
     */
    public static void postTask(Context context, ITask iTask) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(TASK, iTask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        IntentFilter connectivityWifiFilter = new IntentFilter();
        connectivityWifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityWifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        this.screenReceiver = new ScreenOnOffReceiver();
        this.connectivityReceiver = new InhanceConnectivityReceiver();
        registerReceiver(this.screenReceiver, screenFilter);
        int sdkInt = Build.VERSION.SDK_INT;
        // The connectivity receiver is registered only on these two API levels, the same check
        // onDestroy uses before unregistering it.
        if (sdkInt == Build.VERSION_CODES.N || sdkInt == Build.VERSION_CODES.N_MR1) {
            if (sdkInt >= Build.VERSION_CODES.O) {
                registerReceiver(this.connectivityReceiver, connectivityFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.connectivityReceiver, connectivityFilter);
            }
        }
        // Priority 0 is the default thread priority; the thread keeps running until onDestroy
        // quits its looper.
        HandlerThread handlerThread = new HandlerThread(TAG, 0);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        BroadcastReceiver broadcastReceiver = this.screenReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = this.connectivityReceiver;
        // The connectivity receiver is only registered on API 24 and 25
        if (broadcastReceiver != null && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)) {
            unregisterReceiver(broadcastReceiver);
        }
        // quitSafely lets messages that are already due finish, then ends the thread.
        this.handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The return value 1 is START_STICKY, so the system may restart the service with a null
        // intent. Such a restart carries no task and returns at once.
        if (intent == null) {
            return 1;
        }
        if (intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_FOREGROUND)) {
                startForegroundNotification();
            } else if (intent.getAction().equals(ACTION_BACKGROUND)) {
                stopForeground(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        // An extra that is not an ITask, or a missing extra, is ignored.
        Serializable serializableExtra = intent.getSerializableExtra(TASK);
        if (serializableExtra instanceof ITask) {
            this.handler.post((ITask) serializableExtra);
        }
        return 1;
    }

    public final void startForegroundNotification() {
        // Tapping the notification opens the app's launch activity; the pending intent is
        // immutable and uses request code 0.
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // Notification id 100 is fixed, so repeated calls update the same notification instead of
        // posting another.
        startForeground(100, new NotificationCompat.Builder(getApplicationContext(), "Core Notifications").setContentIntent(activity).setContentTitle(getString(R.string.hub__app_name)).setSmallIcon(R.drawable.ic_notification).build());
    }
}
