package com.fenvilix.devicetests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.fenvilix.features.Device;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The IMEI capture row's copy and paste entry on a device without a phone radio: only the serial
 * field shows, and Continue is on only while it holds at least five characters.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibrarySerialCaptureTest {

    @Test
    public void continueGoesOffWhenTheSerialIsCleared() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            shadowOf(d.app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            ImeiFromSettingsFragment entry = (ImeiFromSettingsFragment) LibraryImeiCaptureTest.openEntry(d).getFragment();
            entry.serialEditText.setText("R58M1");
            assertTrue(entry.continueButton.isEnabled());
            entry.serialEditText.setText("");
            assertFalse(entry.continueButton.isEnabled());
        }
    }
}
