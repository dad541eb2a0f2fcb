package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.InputMethodManager;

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
 * The IMEI capture row's copy and paste entry on a CDMA phone with two phone slots: the keyboard
 * stays up while the MEID is typed, and Continue keeps both the IMEI and the MEID typed.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryImeiMeidCaptureTest {

    @Test
    public void theTypedImeiAndMeidAreKept() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            ImeiFromSettingsFragment entry = LibraryMeidCaptureTest.openEntry(d, 2);
            entry.imeiEditText.setText("490154203237518");
            entry.imei2EditText.requestFocus();
            InputMethodManager keyboard = d.app.getSystemService(InputMethodManager.class);
            keyboard.showSoftInput(entry.imei2EditText, 0);
            entry.imei2EditText.setText("A1000012345678");
            assertTrue(shadowOf(keyboard).isSoftInputVisible());
            entry.continueButton.performClick();
            Waits.idle(Duration.ofMillis(500));
            SettingsAdapter settings = new SettingsAdapter(d.app);
            assertEquals("490154203237518", settings.getImei());
            assertEquals("A1000012345678", settings.getMeid());
        }
    }
}
