package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fault check, launched from the Hub while the server cannot be reached: the configuration request
 * fails, and the user is told so and offered Retry and Exit.
 */
@RunWith(AppTestRunner.class)
public class FaultCheckOfflineTest {

    @Test
    public void aConfigurationRequestThatCannotReachTheServerOffersRetry() throws Exception {
        try (FaultStart start = new FaultStart()) {
            start.server.stop();
            start.launch("FaultCheck");
            FaultStart.waitFor("the failure message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(Device.findTextContaining(failed.getWindow().getDecorView(), "There was a network problem"));
            assertEquals("RETRY", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        }
    }
}
