package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.AutoCaptureTestResultFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.WhiteService;
import com.fenvilix.healthchecker.utils.FileUtils;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The auto-capture screen check on a phone with a front and a back camera that lets the app draw
 * over other apps: the auto-capture flow's mirror test opens the front camera's preview, finds the
 * phone's marker in the mirror, takes the photo under the white screen and uploads it; the server
 * replacement keeps it and finds no defect, so the result screen says the screen is fine and the
 * screen results reach the server as passed.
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
    public void theMirrorPhotoReachesTheServerAndTheResultScreen() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            // The library's test list, which the configuration sends for, comes before the user opens the check.
            Waits.until("the library's tests", new SdkTestSettings(d.app)::hasTestConfigsRetrieved);
            new SettingsAdapter(d.app).setImei("490154203237518");
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            ShadowSettings.setCanDrawOverlays(true);
            for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
                ShadowCamera.addCameraInfo(facing, info);
            }

            assertTrue(Hub.getInstance(d.app).launch("AutoCapture"));
            PlayerActivity screen = d.nextPlayer().get();
            Waits.idle(Duration.ofSeconds(1));
            assertTrue(screen.getFragment() instanceof FiducialMirrorTestFragment);
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
            Camera camera = ReflectionHelpers.getField(screen.getFragment(), "camera");
            assertTrue(shadowOf(camera).isPreviewing());

            // The phone held up to a mirror: its own marker in each preview frame, which the
            // processor reads on its own thread, until the app asks for focus.
            byte[] frame = mirroredMarker();
            for (int i = 0; i < 100 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
                shadowOf(camera).invokePreviewCallback(frame);
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(shadowOf(camera).hasRequestedAutoFocus());
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            // The white screen the app asked for comes up; on its word the photo is taken.
            Intent white = shadowOf(d.app).getNextStartedService();
            assertEquals(WhiteService.class.getName(), white.getComponent().getClassName());
            Robolectric.buildService(WhiteService.class, white).create().startCommand(0, 1);
            Waits.until("the result screen", () -> screen.getFragment() instanceof AutoCaptureTestResultFragment);
            assertNotNull(Device.findText(screen.getFragment().getView(), d.app.getString(R.string.health_checker__thanks_for_test_completion)));

            // The server keeps the photo with the device, and the screen results passed (the app
            // never uploads display-lcd-crack).
            JsonObject image = JsonParser.parseString(Files.readString(d.store)).getAsJsonObject().getAsJsonObject("devices")
                    .getAsJsonObject(d.tag).getAsJsonObject("screenImage").getAsJsonObject("image");
            assertEquals("screen_test.jpg", image.get("FileName").getAsString());
            assertEquals(FileUtils.getScreenTestFile(d.app).length(), image.get("Bytes").getAsLong());
            assertEquals(6, Device.runJobs(ResultsIntentService.class));
            Map<String, String> results = new HashMap<>();
            for (JsonElement r : d.uploads("results").get(0).getAsJsonObject("Body").getAsJsonArray("Results"))
                results.put(r.getAsJsonObject().get("Name").getAsString(), r.getAsJsonObject().get("Result").getAsString());
            for (String test : new String[]{"display-crack", "display-purple-ink-stain", "display-ghost-images",
                    "display-coloured-vertical-lines", "display-black-ink-spots"})
                assertEquals(test, "PASSED", results.get(test));
        }
    }

    /**
     * A 640x480 NV21 preview frame of a mid-grey scene with a light area in the middle, where
     * marker 643 (BoofCV's square binary marker, 4x4 grid) shows 74 px wide as a mirror shows it.
     */
    static byte[] mirroredMarker() {
        int w = 640, h = 480, size = 74, x0 = (w - size) / 2, y0 = (h - size) / 2;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = y0 - size / 2; y < y0 + size * 3 / 2; y++) {
            for (int x = x0 - size / 2; x < x0 + size * 3 / 2; x++) {
                boolean inside = x >= x0 && x < x0 + size && y >= y0 && y < y0 + size;
                // A border a quarter of the width, then 4x4 cells; the mirror reverses the columns.
                int col = (x - x0) * 8 / size - 2, row = (y - y0) * 8 / size - 2;
                boolean black = inside && (col < 0 || col > 3 || row < 0 || row > 3 || black(row, 3 - col));
                frame[y * w + x] = (byte) (black ? 20 : 230);
            }
        }
        return frame;
    }

    /** Whether the marker's cell (row from the top, column from the left) is black: its id's bits and the lower-left corner. */
    static boolean black(int row, int col) {
        int[][] bits = {{3, 1}, {3, 2}, {2, 0}, {2, 1}, {2, 2}, {2, 3}, {1, 0}, {1, 1}, {1, 2}, {1, 3}, {0, 1}, {0, 2}};
        for (int i = 0; i < bits.length; i++) {
            if (bits[i][0] == row && bits[i][1] == col)
                return (643 >> i & 1) == 1;
        }
        return row == 3 && col == 0;
    }
}
