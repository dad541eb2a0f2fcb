package com.fenvilix.framework.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.start.AppTestRunner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubserver.StubServer;

/**
 * The app's own service classes against the replacement server in stubs/.
 */
@RunWith(AppTestRunner.class)
public class ServerReplacementTest {
    // One server for the class: the Hub keeps the settings it first read for the whole JVM.
    private static StubServer server;
    private Context context;

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        if (server == null)
            server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        new SettingsAdapter(context).setServerUrl(server.baseUrl());
    }

    @Test
    public void licenceLookupIsRefused() throws Exception {
        Response<?> response = new SubscriptionCodeVerifyService(context).verifySubscriptionCode("1234").execute();
        assertFalse(response.isSuccessful());
        assertEquals(403, response.code());
    }

    @Test
    public void registeredDeviceSignsTheNextCall() {
        SettingsAdapter settings = new SettingsAdapter(context);
        assertTrue(new TagCodeTask(context).doInBackground(new ITaskHandler() { }));
        assertFalse(settings.getTagCode().isEmpty());

        // The configuration call is signed with the keys the registration stored.
        assertTrue(new GetConfigTask(context).doInBackground());
        assertTrue(new PingTimeStamps(context).getSettingsTimestamp() > 0);
    }
}
