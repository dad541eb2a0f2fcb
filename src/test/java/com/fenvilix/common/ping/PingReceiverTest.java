package com.fenvilix.common.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Core: the PING broadcast schedules the daily alarm and the periodic ping only for an activated
 * device with a tag code; the ping then reaches the server, which notes when the device was last
 * seen.
 */
@RunWith(AppTestRunner.class)
public class PingReceiverTest {

    private static List<WorkInfo> pingWork(Context context) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(PingReceiver.PERIODIC_WORK_NAME).get();
    }

    public static long pingAlarms(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && "com.fenvilix.core.PING".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .count();
    }

    @Test
    public void pingIsScheduledOnlyOnceActivatedAndThenReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Device.online(app);
        Intent ping = new Intent("com.fenvilix.core.PING").setPackage(app.getPackageName());

        // Not activated yet: nothing is scheduled.
        app.sendBroadcast(ping);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pingAlarms(alarms));
        assertTrue(pingWork(app).isEmpty());

        try (Device.Server server = new Device.Server(app)) {
            // What a device stores once activation succeeded (Activate / CreateSubscription): the
            // tag code and keys of its registration and the activated flag; the licence server
            // refuses real activation here.
            String tag = server.register(app);
            new SettingsAdapter(app).setActivated(true);

            app.sendBroadcast(ping);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, pingAlarms(alarms));
            assertEquals(1, pingWork(app).size());
            assertTrue(Device.waitFor(() -> server.device(tag).has("lastPing")));
            assertTrue(Device.waitFor(() -> {
                try {
                    return pingWork(app).get(0).getState() == WorkInfo.State.ENQUEUED && pingWork(app).get(0).getRunAttemptCount() == 0;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
        }
    }
}
