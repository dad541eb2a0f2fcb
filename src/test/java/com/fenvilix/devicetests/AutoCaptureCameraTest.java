package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 13 on a phone with a front and a back camera that lets the app draw over other apps: the
 * auto-capture flow's mirror test opens the front camera and starts its preview.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Device.QueuedJobs.class, AutoCaptureCameraTest.Lens.class})
public class AutoCaptureCameraTest {

    /** A phone camera's parameters report its lens's view angles; Robolectric's leave them out. */
    @Implements(Camera.Parameters.class)
    public static class Lens extends ShadowCamera.ShadowParameters {
        @Implementation
        protected float getHorizontalViewAngle() {
            return 60f;
        }

        @Implementation
        protected float getVerticalViewAngle() {
            return 45f;
        }
    }

    @Test
    public void theMirrorTestOpensTheFrontCamerasPreview() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            new SettingsAdapter(d.app).setImei("490154203237518");
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            ShadowSettings.setCanDrawOverlays(true);
            for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                ShadowCamera.addCameraInfo(facing, info);
            }

            assertTrue(Hub.getInstance(d.app).launch("AutoCapture"));
            PlayerActivity screen = d.nextPlayer().get();
            Waits.idle(Duration.ofSeconds(1));
            assertTrue(screen.getFragment() instanceof FiducialMirrorTestFragment);
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
            Camera camera = ReflectionHelpers.getField(screen.getFragment(), "camera");
            assertTrue(shadowOf(camera).isPreviewing());
        }
    }
}
