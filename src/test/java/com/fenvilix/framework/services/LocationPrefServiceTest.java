package com.fenvilix.framework.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Location: the user's location consent is sent to the server, which keeps it as the device's
 * General/Location setting.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LocationPrefServiceTest {

    @Test
    public void theConsentIsStoredAsTheDevicesLocationSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Device.Server server = new Device.Server(app)) {
            String tag = server.register(app);
            new SettingsAdapter(app).setLocationAgreed(true);

            // Queued as the permissions screen queues it once the user answered; then the job runs.
            LocationPrefService.enqueueWork(app, new Intent(app, LocationPrefService.class));
            assertEquals(1, Device.runJobs(LocationPrefService.class));

            JsonArray settings = server.device(tag).getAsJsonArray("overrides");
            assertEquals(settings.toString(), 1, settings.size());
            JsonObject location = settings.get(0).getAsJsonObject();
            assertEquals("General", location.get("Component").getAsString());
            assertEquals("Location", location.get("Feature").getAsString());
            assertEquals(true, location.get("On").getAsBoolean());
        }
    }
}
