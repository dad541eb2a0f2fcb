package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryChargingTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device tests, launch("DeviceTests", "BATTERYCHARGINGTESTONLY"): the charger goes in while the
 * skip question is open, and Skip then moves on; the charger's pass reaches the server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class BatteryChargingTest {

    @Test
    public void aChargerPluggedInWhileTheSkipQuestionIsOpenPasses() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "BATTERYCHARGINGTESTONLY"));
            PlayerActivity player = d.nextPlayer().get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the charging test", () -> player.getFragment() instanceof BatteryChargingTestFragment);
            player.getFragment().getView().findViewById(R.id.button_test_skip_button).performClick();
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            d.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            Waits.idle(Duration.ofMillis(300));
            question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Waits.idle(Duration.ofSeconds(3));

            assertTrue(player.isFinishing());
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            DeviceTestsTest.assertResult(d, "battery-charge", "PASSED");
        }
    }
}
