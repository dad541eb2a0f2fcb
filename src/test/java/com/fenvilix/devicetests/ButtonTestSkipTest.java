package com.fenvilix.devicetests;

import static com.fenvilix.devicetests.DeviceTestsTest.assertResult;
import static com.fenvilix.devicetests.DeviceTestsTest.message;
import static com.fenvilix.devicetests.DeviceTestsTest.visibleInstruction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device tests' failure branch: the power button test, skipped and confirmed in its review
 * dialog, is stored and uploaded as FAILED, and the button tests go on to volume up.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class ButtonTestSkipTest {

    @Test
    public void aPowerButtonThatDoesNothingIsReportedFailed() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            Hub.getInstance(d.app).launch("DeviceTests", "BUTTONTESTSONLY");
            PlayerActivity player = d.nextPlayer().get();

            // The screen never turns off; the user skips and confirms that the press did nothing.
            player.findViewById(R.id.button_test_skip_button).performClick();
            Waits.idle(Duration.ofMillis(300));
            AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(d.app.getString(R.string.health_checker__did_you_press_power), message(review));
            review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.idle(Duration.ofSeconds(3));

            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            assertResult(d, "button-power", "FAILED");
            assertEquals("FAIL", DiagnosticsSession.get(d.app).getUsageResults().getPowerButtonFunctional());
            assertTrue(visibleInstruction(player).startsWith("Press the volume up button"));
        }
    }

}
