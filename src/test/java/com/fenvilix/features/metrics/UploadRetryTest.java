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

import java.util.List;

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
        try (Device.Server ignored = new Device.Server(context)) {
            // A tag code this server never gave, and no keys: it refuses the device's calls.
            new SettingsAdapter(context).setTagCode("TAG42");
            LocationDTO fix = new LocationDTO();
            fix.setLatitude(51.5);
            fix.setLongitude(-0.12);

            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, fix);

            String work = SendLocationService.class.getName();
            assertTrue(Device.waitFor(() -> attempts(context, work) == 1 && UploadWorkerTest.state(context, work) == WorkInfo.State.ENQUEUED));
            // The server answered (the service keeps the fix it sent only then) with a refusal.
            assertEquals("51.5", new SettingsAdapter(context).getLatitude());
            assertEquals(false, new SettingsAdapter(context).isLocationSent());
        }
    }

    private static int attempts(Context context, String work) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(work).get();
            return infos.isEmpty() ? 0 : infos.get(0).getRunAttemptCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
