package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.fenvilix.common.licensing.Activate;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.StubServers;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Activation with a PIN registers the device, then asks the server to subscribe it, which the
 * server refuses: the app is not activated.
 */
@RunWith(AppTestRunner.class)
public class ActivationRefusedTest {

    @Test
    public void activationWithAPinIsRefused() throws Exception {
        StubServers.startAll();
        Application app = RuntimeEnvironment.getApplication();
        SettingsAdapter settings = new SettingsAdapter(app);

        Hub.getInstance(app).activate("1234567890123456");

        // The device gets its tag code; the subscribe call that follows is refused.
        Waits.until("the tag code", () -> !settings.getTagCode().isEmpty());
        Waits.idle(Duration.ofSeconds(3));
        assertEquals("1234567890123456", settings.getAuthCode());
        assertFalse(new Activate(app).isActivated());
        assertFalse(settings.getActivated());
        assertFalse(Hub.getInstance(app).isActivated());
    }
}
