package com.fenvilix.devicetests;

import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.ImeiCaptureResultFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The test library as LibraryTest starts it: the IMEI capture row. Once the copy and paste
 * capture has stored the IMEI and said so, the result screen shows and the capture reaches the
 * server as passed.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryImeiCaptureTest {

    @Test
    public void theCapturedImeiReachesTheServer() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            PlayerActivity intro = openEntry(d);
            // What ImeiFromSettingsFragment does once the user gave the IMEI and the server took it.
            new SettingsAdapter(d.app).setImei("490154203237518");
            d.app.sendBroadcast(new Intent("com.fenvilix.framework.imei.FETCH_COMPLETE"));
            Waits.until("the result screen", () -> intro.getFragment() instanceof ImeiCaptureResultFragment);
            Waits.idle(Duration.ofSeconds(1));

            DeviceTestsTest.assertResult(d, "imei-capture", "PASSED");
        }
    }

    /** Opens the IMEI capture row's copy and paste entry from the test library. */
    static PlayerActivity openEntry(DeviceStart d) throws Exception {
        PlayerActivity screen = LibraryTest.openLibrary(d);
        PlayerActivity intro = LibraryTest.openRow(d, screen, "IMEI_CAPTURE");
        intro.findViewById(R.id.intro_copy_paste_button).performClick();
        Waits.idle(Duration.ofMillis(500));
        return intro;
    }
}
