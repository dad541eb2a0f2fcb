package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device tests, launch("DeviceTests", "CAMERABACKFLASHTESTONLY") on a phone whose back camera
 * has no flash: the test says so, and once the user confirms, its undecided result reaches the
 * server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class CameraFlashTest {

    @Test
    public void aCameraWithoutFlashIsReportedUndecided() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(lens).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
            shadowOf(d.app.getSystemService(CameraManager.class)).addCamera("0", lens);

            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "CAMERABACKFLASHTESTONLY"));
            PlayerActivity player = d.nextPlayer().get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the no-flash message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(d.app.getString(R.string.health_checker__no_flash_detected), DeviceTestsTest.message(message));
            message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.idle(Duration.ofSeconds(1));

            assertTrue(player.isFinishing());
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            DeviceTestsTest.assertResult(d, "camera-back-flash", "INDETERMINATE");
        }
    }
}
