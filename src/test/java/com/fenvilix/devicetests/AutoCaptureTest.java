package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The auto-capture screen check. The server's configuration enables it; its flow opens
 * the mirror test. This phone has no camera that captures anything and the app may not draw over
 * other apps, so the test asks for that permission; the user skips the test instead, confirms,
 * and the check ends with the screen test recorded as run. Nothing reaches the server: the flow
 * never fetches an auto-capture test list, so no screen result is kept to upload.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class AutoCaptureTest {

    @Test
    public void theMirrorTestSkippedEndsTheCheck() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(new GetConfigTask(d.app).doInBackground());
            assertEquals(ConfigFeatureState.ENABLED, Hub.getSettings(d.app).getFeatureState(ConfigFeature.AutoCapture));
            // The IMEI as its capture stores it, so the flow goes straight to the mirror.
            new SettingsAdapter(d.app).setImei("490154203237518");
            shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
            ShadowSettings.setCanDrawOverlays(false);

            assertTrue(Hub.getInstance(d.app).launch("AutoCapture"));
            PlayerActivity screen = d.nextPlayer().get();
            Waits.idle(Duration.ofSeconds(1));
            assertTrue(screen.getFragment() instanceof FiducialMirrorTestFragment);

            AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(d.app.getString(R.string.health_checker__overlay_permission_dialog), DeviceTestsTest.message(overlay));
            overlay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Waits.idle(Duration.ofMillis(500));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(d.app.getString(R.string.health_checker__skip_warning_message), DeviceTestsTest.message(confirm));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.idle(Duration.ofSeconds(2));

            assertTrue(screen.isFinishing());
            assertTrue(new TestStateStorage(d.app).hasScreenTestRan());
            assertEquals(0, Device.runJobs(ResultsIntentService.class));
            assertTrue(d.uploads("results").isEmpty());
            assertFalse(shadowOf(d.app).getNextStartedActivity() != null);
        }
    }
}
