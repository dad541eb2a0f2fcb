package com.fenvilix.devicetests;

import static org.junit.Assert.assertTrue;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The IMEI capture row's copy and paste entry with the BMP APIs on: when the server does not take
 * the asset update, Continue can be tapped again.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryImeiBmpFailureTest {

    @Test
    public void continueComesBackWhenTheAssetUpdateFails() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            ImeiFromSettingsFragment entry = (ImeiFromSettingsFragment) LibraryImeiCaptureTest.openEntry(d).getFragment();
            new SettingsAdapter(d.app).setIsBMPEnabled(true);
            entry.imeiEditText.setText("490154203237518");
            entry.continueButton.performClick();
            Waits.idle(Duration.ofSeconds(2));
            assertTrue(entry.continueButton.isEnabled());
        }
    }
}
