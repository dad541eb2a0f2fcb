/*
 * Core feature that is always enabled and sets up background plumbing when initialised. On Android
 * O and later it creates a low-importance notification channel and registers a connectivity
 * receiver on the application context, while older versions start CoreService instead. On every
 * version it subscribes a ping receiver and a boot listener to the hub's events. shutDown
 * unsubscribes both and unregisters the connectivity receiver if one was registered.
 */
package com.fenvilix.features.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fenvilix.R;
import com.fenvilix.common.ping.PingReceiver;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IBootEvent;
import com.fenvilix.framework.receivers.InhanceConnectivityReceiver;
import com.fenvilix.framework.services.CoreService;

public class CoreFeature extends ConfigFeatureBase {
    public static final String CORE_NOTIFICATION_CHANNEL_ID = "Core Notifications";
    public static final String ID = "Core";

    private BroadcastReceiver connReceiver;
    private final PingReceiver pingReceiver = new PingReceiver();
    /**
     * Each boot event builds a fresh PingReceiver to restart the ping timer, separate from the
     * subscribed pingReceiver field.
     */
    private final IBootEvent bootListener = booted -> new PingReceiver().startPingTimer(booted);

    public CoreFeature(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Lights, vibration and badge are all off. Creating a channel whose ID already exists does not
     * add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(CORE_NOTIFICATION_CHANNEL_ID, context.getString(R.string.common__notif_channel_description),
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);

        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public ConfigFeature getConfigFeature() { return ConfigFeature.Core; }

    @Override
    public String getFeatureId() { return ID; }

    private void registerConnReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");

        connReceiver = new InhanceConnectivityReceiver();

        // Below O the receiver object is built but not registered, though initialise only calls
        // this on O and later anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.getApplicationContext().registerReceiver(connReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Ignores both the feature argument and the stored settings, so enabled and hasState(ENABLED)
     * are true for this feature.
     */
    @Override
    public ConfigFeatureState getState(ConfigFeature feature) {
        return ConfigFeatureState.ENABLED; // Core Feature is always ENABLED
    }

    @Override
    public void initialise() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            registerConnReceiver();
        } else {
            Intent intent = new Intent(context, CoreService.class);
            context.startService(intent);
        }

        Hub.getInstance(context).events().subscribe(pingReceiver);
        // A reboot clears the alarms: the ping alarm is set again, as after an upgrade.
        Hub.getInstance(context).events().subscribe(bootListener);
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context).events().unSubscribe(pingReceiver);
        Hub.getInstance(context).events().unSubscribe(bootListener);

        // Null before any registration and after a successful unregister, so a second shutDown
        // skips this block. The field is cleared only when unregistering succeeds.
        if (connReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(connReceiver);
                connReceiver = null;
            } catch (Exception e) {
                Log.e(CoreFeature.ID, e.toString());
            }
        }
    }
}
