package com.fenvilix.features.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;
import com.fenvilix.framework.webservices.core.v5.SendLocationService;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Metrics: an item the server refuses is not dropped; UploadWorker asks WorkManager to try it
 * again later.
 */
@RunWith(AppTestRunner.class)
public class UploadRetryTest {

    @Test
    public void anItemTheServerRefusesIsQueuedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.online(context);
        try (Device.Endpoint server = new Device.Endpoint(500, "")) {
            new SettingsAdapter(context).setServerUrl(server.url());
            new SettingsAdapter(context).setTagCode("TAG42");
            LocationDTO fix = new LocationDTO();
            fix.setLatitude(51.5);
            fix.setLongitude(-0.12);

            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, fix);

            String work = SendLocationService.class.getName();
            assertTrue(Device.waitFor(() -> !server.requests.isEmpty()));
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("PUT /api/v5/device/TAG42/location "));
            assertTrue(Device.waitFor(() -> UploadWorkerTest.state(context, work) == WorkInfo.State.ENQUEUED));
            assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(work).get().get(0).getRunAttemptCount());
            assertEquals(false, new SettingsAdapter(context).isLocationSent());
        }
    }
}
