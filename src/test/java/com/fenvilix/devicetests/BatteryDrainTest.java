package com.fenvilix.devicetests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryDrainTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * The device tests, launch("DeviceTests", "BATTERYDRAINTESTONLY"): the camera permission prompt
 * covers the drain test, the user allows the camera, and back on it the user is still on the test.
 */
@RunWith(AppTestRunner.class)
public class BatteryDrainTest {

    @Test
    public void theDrainTestStaysOnScreenAfterTheCameraIsAllowed() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            d.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "BATTERYDRAINTESTONLY"));
            ActivityController<PlayerActivity> screen = d.nextPlayer();
            PlayerActivity player = screen.get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the drain test", () -> player.getFragment() instanceof BatteryDrainTestFragment);
            screen.pause();
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            player.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            screen.resume();
            Waits.idle(Duration.ofSeconds(1));
            assertTrue(String.valueOf(player.getFragment()), player.getFragment() instanceof BatteryDrainTestFragment);
        }
    }
}
