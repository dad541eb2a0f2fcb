package com.fenvilix.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Location: the user's location consent is sent to the server as the device's General/Location
 * setting.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LocationPrefServiceTest {

    @Test
    public void theConsentIsSentAsTheDevicesLocationSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Device.Endpoint server = new Device.Endpoint(200, "")) {
            SettingsAdapter settings = new SettingsAdapter(app);
            settings.setServerUrl(server.url());
            settings.setTagCode("TAG8");
            settings.setLocationAgreed(true);

            // Queued as the permissions screen queues it once the user answered; then the job runs.
            LocationPrefService.enqueueWork(app, new Intent(app, LocationPrefService.class));
            assertEquals(1, Device.runJobs(LocationPrefService.class));

            assertEquals(1, server.requests.size());
            String sent = server.requests.get(0);
            assertTrue(sent, sent.startsWith("PUT /api/v5/device/TAG8/settings [{"));
            assertTrue(sent, sent.contains("\"Feature\":\"Location\"") && sent.contains("\"Component\":\"General\"") && sent.contains("\"On\":true"));
        }
    }
}
