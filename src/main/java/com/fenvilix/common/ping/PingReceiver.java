/*
 * Schedules the recurring ping for an activated device. onReceive, run for any broadcast that
 * carries an action, calls schedulePing. At most once per 24 hours after the last stored timeout,
 * schedulePing arms a PingTimer alarm and replaces the unique periodic PingWorker job. onEvent
 * only arms the alarm and leaves WorkManager alone.
 */
package com.fenvilix.common.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

import java.util.concurrent.TimeUnit;

public class PingReceiver extends BroadcastReceiver implements IActivationEvent
{
    public static final String TAG = "PingReceiver";
    public static final String PING_EVENT_TAG = "BlanccoPingEvent";
    public static final String PERIODIC_WORK_NAME = "BLANCCO_PING_PERIODIC_WORKER";

    public PingReceiver()
    {
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Broadcasts without an action are ignored.
        if (intent.getAction() == null)
        {
            return;
        }
        schedulePing( context.getApplicationContext() );
    }

    public final void schedulePing(Context context)
    {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context.getApplicationContext());
        // Nothing is scheduled until the device is activated and has a tag code.
        if(!settingsAdapter.getActivated() || TextUtils.isEmpty(settingsAdapter.getTagCode())) return;

        long timeOfLastTimeout = settingsAdapter.getLastPingTimeout();
        // A negative stored value skips the wait; otherwise a timeout 10 hours ago returns here,
        // while one 25 hours ago goes on.
        if (timeOfLastTimeout >= 0 && System.currentTimeMillis() - timeOfLastTimeout < 24 * 60 * 60 * 1000L) {
            // Do nothing if 24 hours have not passed since last timeout
            return;
        }
        // Stamped before scheduling, so another call within 24 hours returns early even if the
        // scheduling below fails.
        settingsAdapter.setLastPingTimeout(System.currentTimeMillis());

        // Create a fallback timer using broadcast intent
        startPingTimer(context.getApplicationContext());

        // Schedule the periodic WorkManager to run
        WorkManager workManager = WorkManager.getInstance( context );

        // Add a Network Call Worker for the Device
        Constraints constraints =
                new Constraints.Builder()
                        .setRequiredNetworkType( NetworkType.CONNECTED )
                        .build();

        // The interval comes from settings in seconds and WorkManager raises periods under 15
        // minutes to that minimum; the first run waits 10 seconds and needs a network, and retries
        // back off exponentially from 20 seconds.
        PeriodicWorkRequest pingRequest =
        new PeriodicWorkRequest.Builder(PingWorker.class, settingsAdapter.getPingInterval(), TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .addTag(PING_EVENT_TAG)
                .setConstraints( constraints )
                .setInitialDelay(10, TimeUnit.SECONDS)
                .build();

        // Cancelling by tag first removes any other work with this tag, and REPLACE then swaps the
        // named job, so only one periodic ping remains.
        workManager.cancelAllWorkByTag( PING_EVENT_TAG );
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, pingRequest);
    }

    public final void startPingTimer(Context context)
    {
        // The interval is stored in seconds and converted to milliseconds for the timer.
        long seconds = Hub.getSettings(context).getPingInterval();
        PingTimer.start(context, seconds * 1000L);
    }

    @Override
    public void onEvent(Context context)
    {
        startPingTimer(context);
    }
}
