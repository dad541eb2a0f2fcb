package com.fenvilix.devicetests;

import static org.junit.Assert.assertTrue;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.imei.ImeiIntroFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The auto-capture screen check's rule for Android 10 and later: with no IMEI stored, the
 * auto-capture check first opens the IMEI capture.
 */
@RunWith(AppTestRunner.class)
public class AutoCaptureImeiFirstTest {

    @Test
    public void withoutAnImeiTheCheckStartsWithItsCapture() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            assertTrue(Hub.getInstance(d.app).launch("AutoCapture"));
            PlayerActivity screen = d.nextPlayer().get();
            Waits.idle(Duration.ofMillis(500));
            assertTrue(screen.getFragment() instanceof ImeiIntroFragment);
        }
    }
}
