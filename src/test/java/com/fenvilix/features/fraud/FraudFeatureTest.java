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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Fraud: the device's configuration from the server, where the operator offers the signal flare,
 * turns the feature on, its SignalFlare settings are stored and the signal-flare alarm is set; once
 * the operator turns Fraud off, the next configuration cancels the alarm.
 */
@RunWith(AppTestRunner.class)
public class FraudFeatureTest {
    private static final String TIMEOUT = "com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT";

    private static ShadowAlarmManager.ScheduledAlarm flareAlarm(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> a.operation != null && TIMEOUT.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    /** The operator's data with the Fraud component and its signal flare switched as given. */
    private static void operator(Path file, boolean fraud, boolean signalFlare) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement component : data.getAsJsonArray("components")) {
            JsonObject c = component.getAsJsonObject();
            if (c.get("Name").getAsString().equals("Fraud")) {
                c.addProperty("Enabled", fraud);
                JsonObject flare = c.getAsJsonArray("Features").get(0).getAsJsonObject();
                flare.addProperty("Enabled", signalFlare);
                flare.addProperty("On", signalFlare);
            }
        }
        Files.writeString(file, data.toString());
        // The server reads the file again when its time changes.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + (fraud ? 0 : 5000)));
    }

    @Test
    public void theConfigEnablesFraudWhichSetsTheSignalFlareAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Path file = Files.createTempFile("operator", ".json");
        // The operator offers the signal flare to its devices.
        operator(file, true, true);
        try (Device.Server server = new Device.Server(app, file)) {
            server.register(app);

            long before = System.currentTimeMillis();
            assertTrue(new GetConfigTask(app).doInBackground());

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

            // The operator switches Fraud off: the next configuration cancels the alarm.
            operator(file, false, true);
            assertTrue(new GetConfigTask(app).doInBackground());
            assertTrue(Device.waitFor(() -> flareAlarm(alarms) == null));
        } finally {
            Files.deleteIfExists(file);
        }
    }
}
