/*
 * Runs incoming push payloads as background work. enqueueWork schedules an intent under a fixed
 * job id, and onHandleWork forwards any non-empty extras bundle to handleMessage. handleMessage
 * raises that bundle on the hub as an IPushEvent, the interface PushHandler implements.
 * handleOther reports an error text to analytics with the stored tag code and logs it.
 */
package com.fenvilix.core.multidevice.features.push.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class FirebaseIntentService extends JobIntentService {

    public static final int JOB_ID = 11106;
    public static final String TAG = FirebaseIntentService.class.getName();

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FirebaseIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();

        // An intent with no extras or an empty bundle raises nothing; this is what happens when a
        // message has neither a notification nor data.
        if (extras != null && !extras.isEmpty()) {
            handleMessage(extras);
        }
    }

    public final void handleMessage(Bundle params) {
        Log.d(TAG, "raising push received event");
        Hub.getInstance(getApplicationContext())
                .events()
                .raiseEvent(IPushEvent.class, params);
    }

    public final void handleOther(String extra) {
        ISettings settings = new SettingsAdapter(getApplicationContext());
        AnalyticsTracker.sendException(getApplicationContext(), "Error receiving push", settings.getTagCode(), new Exception(extra));
        Log.e(TAG, extra);
    }
}
