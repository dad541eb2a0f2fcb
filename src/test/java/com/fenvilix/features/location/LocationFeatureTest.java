package com.fenvilix.features.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Location: activation queues UpdateLocationService, which takes the device's fix and sends it
 * through the upload queue (PUT /device/{tag}/location) to the server, which stores it; without
 * location permission nothing is sent.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LocationFeatureTest {

    /** Activation queues the location job, which then runs. */
    private static void activate(Application app) throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        Hub.getInstance(app).events().raiseEvent(IActivationEvent.class);
        assertTrue(Device.waitFor(() -> jobs.getPendingJob(UpdateLocationService.JOB_ID) != null));
        assertEquals(1, Device.runJobs(UpdateLocationService.class));
    }

    @Test
    public void theDevicesFixIsStoredAtTheServerOnceLocationIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.online(app);
        try (Device.Server server = new Device.Server(app)) {
            // An activated device (what Activate stores; the licence server refuses real
            // activation here) registered with the server, whose user agreed to share the
            // location; the device has a GPS fix.
            String tag = server.register(app);
            SettingsAdapter settings = new SettingsAdapter(app);
            settings.setActivated(true);
            settings.setLocationAgreed(true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.5);
            fix.setLongitude(-0.12);
            fix.setAccuracy(12f);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

            // The app may not read the location yet: nothing is sent.
            activate(app);
            Device.waitFor(() -> server.device(tag).getAsJsonArray("locations").size() > 0, 3000);
            assertEquals(0, server.device(tag).getAsJsonArray("locations").size());

            // Once the user allowed it, the next job sends the fix.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activate(app);
            assertTrue(Device.waitFor(() -> server.device(tag).getAsJsonArray("locations").size() > 0));
            JsonArray stored = server.device(tag).getAsJsonArray("locations");
            JsonObject location = stored.get(stored.size() - 1).getAsJsonObject();
            assertEquals(51.5, location.get("Latitude").getAsDouble(), 1e-9);
            assertEquals(-0.12, location.get("Longitude").getAsDouble(), 1e-9);
            assertEquals(12.0, location.get("Accuracy").getAsDouble(), 1e-9);
            assertEquals("GPS", location.get("Type").getAsString());
            assertEquals("LOCATION", location.get("CmdType").getAsString());
            assertTrue(Device.waitFor(settings::isLocationSent));
            assertEquals("51.5", settings.getLatitude());
        }
    }
}
