package com.fenvilix.devicetests;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.MicrophoneHuaweiTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device tests, launch("DeviceTests", "MICROPHONETESTONLY"), on a phone whose microphone
 * captures nothing: stopping the recorder fails, as MediaRecorder does then, and the test fails.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Device.QueuedJobs.class, MicrophoneTest.Silent.class})
public class MicrophoneTest {

    /** A recorder that got no audio: stop() throws. */
    @Implements(MediaRecorder.class)
    public static class Silent extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    public void aRecordingWithNoAudioFailsTheTest() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            shadowOf(d.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "MICROPHONETESTONLY"));
            PlayerActivity player = d.nextPlayer().get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the microphone test", () -> player.getFragment() instanceof MicrophoneHuaweiTestFragment);
            MicrophoneHuaweiTestFragment test = (MicrophoneHuaweiTestFragment) player.getFragment();
            Waits.until("the end of the test", player::isFinishing);

            assertNull(ReflectionHelpers.getField(test, "recorder"));
            Device.runJobs(ResultsIntentService.class);
            DeviceTestsTest.assertResult(d, "audio-microphone", "FAILED");
        }
    }
}
