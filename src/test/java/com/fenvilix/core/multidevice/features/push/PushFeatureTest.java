package com.fenvilix.core.multidevice.features.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.multidevice.features.push.firebase.FirebaseIntentService;
import com.fenvilix.core.multidevice.features.push.firebase.FirebaseMessageService;
import com.fenvilix.features.Device;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.start.AppTestRunner;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push: after activation the push token is stored at the server and the push handlers listen; a
 * data message to FirebaseMessageService becomes a push event through FirebaseIntentService, and
 * its command reaches the handler it names (config re-sync, location).
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class PushFeatureTest {

    /**
     * A data message arrives at FirebaseMessageService; the job it queues then runs.
     */
    private static void deliver(String command) throws Exception {
        FirebaseMessageService messaging = Robolectric.buildService(FirebaseMessageService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", command).build());
        assertEquals(1, Device.runJobs(FirebaseIntentService.class));
    }

    @Test
    public void afterActivationTheTokenIsStoredAndPushCommandsReachTheirHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.online(app);
        try (Device.Server server = new Device.Server(app)) {
            // What an activated device keeps (the licence server refuses real activation here):
            // the tag code and keys of its registration, the activated flag, Firebase's token.
            String tag = server.register(app);
            SettingsAdapter settings = new SettingsAdapter(app);
            settings.setActivated(true);
            settings.setC2dmToken("fcm-token-1");

            Hub.getInstance(app).events().raiseEvent(IActivationEvent.class);
            assertTrue(Device.waitFor(() -> server.device(tag).getAsJsonObject("dto").has("PushToken")));
            assertEquals("fcm-token-1", server.device(tag).getAsJsonObject("dto").get("PushToken").getAsString());

            // Re-sync: the configuration the server holds for the device is read and applied.
            assertNotEquals(ConfigFeatureState.ENABLED, settings.getFeatureState(ConfigFeature.Fraud));
            deliver("YGIB:RS");
            assertTrue(Device.waitFor(() -> settings.getFeatureState(ConfigFeature.Fraud) == ConfigFeatureState.ENABLED));

            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobs.cancelAll();
            deliver("YGIB:F TAG:OTHER");
            // A command for another device is ignored.
            Device.waitFor(() -> jobs.getPendingJob(UpdateLocationService.JOB_ID) != null, 2000);
            assertNull(jobs.getPendingJob(UpdateLocationService.JOB_ID));
            deliver("YGIB:F TAG:" + tag);
            assertTrue(Device.waitFor(() -> jobs.getPendingJob(UpdateLocationService.JOB_ID) != null));
        }
    }
}
