package com.fenvilix.features.fraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.BatteryManager;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.Device;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Fraud: the device config turns the feature on, its SignalFlare settings are stored and the
 * signal-flare alarm is set; a later config that turns Fraud off cancels the alarm.
 */
@RunWith(AppTestRunner.class)
public class FraudFeatureTest {
    private static final String TIMEOUT = "com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT";

    private static ShadowAlarmManager.ScheduledAlarm flareAlarm(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && TIMEOUT.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    @Test
    public void theConfigEnablesFraudWhichSetsTheSignalFlareAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        String fraudOn = "{\"Components\":[{\"Name\":\"Fraud\",\"Enabled\":true,\"Features\":["
                + "{\"Feature\":\"SignalFlare\",\"Enabled\":true,\"On\":true,\"Properties\":{\"lowLevel\":\"15\"}}]}]}";
        try (Device.Endpoint server = new Device.Endpoint(200, fraudOn)) {
            new SettingsAdapter(app).setServerUrl(server.url());
            new SettingsAdapter(app).setTagCode("TAG3");

            long before = System.currentTimeMillis();
            assertTrue(new GetConfigTask(app).doInBackground());

            assertEquals("GET /api/v5/device/TAG3/settings ", server.requests.get(0));
            assertEquals(ConfigFeatureState.ENABLED, new SettingsAdapter(app).getFeatureState(ConfigFeature.Fraud));
            assertTrue(Device.waitFor(() -> flareAlarm(alarms) != null));
            long minutes = (flareAlarm(alarms).triggerAtTime - before) / 60000L;
            assertTrue("alarm in " + minutes + " min", minutes >= FraudFeature.SIGNAL_FLARE_INTERVAL - 1 && minutes <= FraudFeature.SIGNAL_FLARE_INTERVAL + 1);
            assertEquals("15", app.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).getString("signalFlareLowLevel", null));

            // The alarm goes off with the battery at 10 %, under the low level: the location is
            // queued for upload and the next alarm is set.
            BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
            shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 10);
            ShadowAlarmManager.ScheduledAlarm first = flareAlarm(alarms);
            shadowOf(alarms).fireAlarm(first);
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assertTrue(Device.waitFor(() -> jobs.getPendingJob(UpdateLocationService.JOB_ID) != null));
            assertTrue(Device.waitFor(() -> flareAlarm(alarms) != null));
        }

        try (Device.Endpoint server = new Device.Endpoint(200, "{\"Components\":[{\"Name\":\"Fraud\",\"Enabled\":false}]}")) {
            new SettingsAdapter(app).setServerUrl(server.url());
            assertTrue(new GetConfigTask(app).doInBackground());
            assertTrue(Device.waitFor(() -> flareAlarm(alarms) == null));
        }
    }
}
