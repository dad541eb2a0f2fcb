package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The IMEI capture row's copy and paste entry on a CDMA phone with no phone slot: its single
 * field is labelled MEID, and Continue keeps the MEID typed in it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryMeidCaptureTest {

    @Test
    public void theTypedMeidIsKept() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            ImeiFromSettingsFragment entry = openEntry(d, 0);
            assertEquals("MEID", String.valueOf(entry.imei1Layout.getHint()));
            entry.imeiEditText.setText("35209900176148");
            entry.continueButton.performClick();
            Waits.idle(Duration.ofMillis(500));
            assertEquals("35209900176148", new SettingsAdapter(d.app).getMeid());
        }
    }

    /** Opens the IMEI capture's copy and paste entry on a CDMA phone with the given slots. */
    static ImeiFromSettingsFragment openEntry(DeviceStart d, int slots) throws Exception {
        ShadowTelephonyManager phone = shadowOf(d.app.getSystemService(TelephonyManager.class));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setPhoneCount(slots);
        return (ImeiFromSettingsFragment) LibraryImeiCaptureTest.openEntry(d).getFragment();
    }
}
