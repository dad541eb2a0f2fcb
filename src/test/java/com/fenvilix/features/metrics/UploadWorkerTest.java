package com.fenvilix.features.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.start.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Metrics: an upload event queues UploadWorker through WorkManager (started from the manifest),
 * and the worker runs the item's web service against the server the settings name.
 */
@RunWith(AppTestRunner.class)
public class UploadWorkerTest {

    static WorkInfo.State state(Context context, String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anUploadEventRunsUploadWorkerAndTheServerGetsTheItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.online(context);
        try (Device.Endpoint server = new Device.Endpoint(200, "")) {
            // The state a device keeps after POST /device: its tag code and HMAC keys.
            SettingsAdapter settings = new SettingsAdapter(context);
            settings.setServerUrl(server.url());
            settings.setTagCode("TAG42");
            new KeysAdapter(context).setDeviceKey("key42");
            new KeysAdapter(context).setDeviceSecret("secret42");

            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new PushTokenDto("token-1"));

            String work = PushTokenUploadWS.class.getName();
            assertTrue(Device.waitFor(() -> state(context, work) == WorkInfo.State.SUCCEEDED));
            assertEquals(1, server.requests.size());
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("PUT /api/v5/device/TAG42 {\"PushToken\":\"token-1\""));
        }
    }
}
