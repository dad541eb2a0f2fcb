package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.nio.file.Path;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.lease.EmployeeSignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The lease flow as LeaseEligibilityTest starts it, with a lease configuration that lists no
 * checks: the configuration is stored and the flow goes on to the store agent's sign-in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LeaseWithoutTestsTest {

    @Test
    public void aLeaseConfigurationWithoutTestsReachesTheSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsAdapter settings = new SettingsAdapter(app);
        // The operator's data with Lease enabled and no checks in the lease configuration.
        Path store = Files.createTempFile("lease-store", ".json");
        Files.delete(store);
        StubServer server = LeaseEligibilityTest.startWithLease(store,
                data -> data.getAsJsonObject("lease").add("Tests", new JsonArray()));
        try {
            Device.online(app);
            settings.setServerUrl(server.baseUrl());
            RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
            assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
            settings.setRegistered(true);
            settings.setGatherAgentId(true);
            assertTrue(new GetConfigTask(app).doInBackground());

            assertTrue(Hub.getInstance(app).launch(ConfigFeature.Lease.toString()));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("no screen opened", intent);
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            Waits.until("the agent sign-in", () -> player.getFragment() instanceof EmployeeSignInFragment);
            assertFalse(LeasePrefs.getJourneyId(app).isEmpty());
            assertFalse(LeasePrefs.getBoolean(app, "isUsdkEnabled"));
        } finally {
            server.stop();
        }
    }
}
