package com.fenvilix.features.metrics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.start.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Metrics: an upload event queues UploadWorker through WorkManager (started from the manifest),
 * and the worker's web service sends the item to the server, which takes it.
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
    public void anUploadEventRunsUploadWorkerAndTheServerTakesTheItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.online(context);
        StubServer server = StubServer.start(0);
        try {
            new SettingsAdapter(context).setServerUrl(server.baseUrl());
            // The device registers (POST /device): the server knows it and its signing keys.
            assertTrue(new TagCodeTask(context).doInBackground(new ITaskHandler() { }));

            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new PushTokenDto("token-1"));

            // The server answers an unsigned or unknown device's PUT with an error, so the work
            // succeeds only when it took the token.
            String work = PushTokenUploadWS.class.getName();
            assertTrue(Device.waitFor(() -> state(context, work) == WorkInfo.State.SUCCEEDED));
        } finally {
            server.stop();
        }
    }
}
