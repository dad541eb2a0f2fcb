/*
 * Reacts to the app's own package being replaced by restarting the ping timer and cancelling
 * queued push-token upload work; every other broadcast action is ignored.
 */
package com.fenvilix.common.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.WorkManager;

import com.fenvilix.common.ping.PingTimer;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;

public class UpgradeEventReceiver extends BroadcastReceiver {
    public static final String logTag = "UpgradeEvent";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // The null check guards equalsIgnoreCase, since a broadcast may carry no action.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")) {
            PingTimer.start(appContext, 200L);

            WorkManager workManager = WorkManager.getInstance();
            Log.d(logTag, "Cancelling token work");
            // Work is matched by tag, so only requests tagged with the upload class's fully
            // qualified name are cancelled.
            workManager.cancelAllWorkByTag(PushTokenUploadWS.class.getName());
        }
    }
}
