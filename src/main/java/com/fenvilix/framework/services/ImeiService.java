package com.fenvilix.framework.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.provider.ContactProvider;
import com.fenvilix.framework.receivers.FetchImeiDeviceAdminReceiver;

/**
 * Runs in the work profile that ImeiIntroFragment has provisioned, once FetchImeiDeviceAdminReceiver
 * reports the provisioning complete. As the profile owner it enables the profile, grants itself
 * the phone-state and contacts permissions, reads the device identifiers and writes them as the
 * work-profile contacts "bl" (IMEI), "num2" (second IMEI) and "sn" (serial), named "name-value-",
 * which ImeiIntroFragment reads back from the personal profile through ContactProvider.
 */
public class ImeiService extends Service {
    public static final String TAG = "ImeiService";
    public static final String CHANNEL_ID = "imei.gathering";
    public static final int NOTIFICATION_ID = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        try {
            publishIdentifiers(this);
        } catch (Exception e) {
            Log.e(TAG, "identifier gathering failed", e);
        }
        stopForeground(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @SuppressLint("NewApi")
    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Device identifier", NotificationManager.IMPORTANCE_MIN));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle(new SettingsAdapter(this).getAppName())
                .setContentText("")
                .setSmallIcon(R.drawable.imei_info_icon)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /** Enables the managed profile and reads and publishes the identifiers as contacts. */
    @SuppressLint({"HardwareIds", "MissingPermission", "NewApi"})
    public static void publishIdentifiers(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, FetchImeiDeviceAdminReceiver.class);
        if (dpm != null && dpm.isProfileOwnerApp(context.getPackageName())) {
            dpm.setProfileName(admin, new SettingsAdapter(context).getAppName());
            dpm.setProfileEnabled(admin);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}) {
                    dpm.setPermissionGrantState(admin, context.getPackageName(), permission,
                            DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                }
            }
        }

        String imei = null;
        String imei2 = null;
        String serial = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei(0);
                imei2 = tm.getImei(1);
            } else if (tm != null) {
                imei = tm.getDeviceId(0);
                imei2 = tm.getDeviceId(1);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no access to the IMEI", e);
        }
        try {
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            Log.w(TAG, "no access to the serial number", e);
        }
        Log.d(TAG, "identifiers read: imei " + !TextUtils.isEmpty(imei) + ", serial " + !TextUtils.isEmpty(serial));

        if (!TextUtils.isEmpty(imei)) {
            ContactProvider.addContacts("bl", imei, null, context);
        }
        if (!TextUtils.isEmpty(imei2)) {
            ContactProvider.addContacts("num2", imei2, null, context);
        }
        if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
            ContactProvider.addContacts("sn", serial, null, context);
        }
    }
}
