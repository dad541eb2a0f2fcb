package com.fenvilix.devicetests;

import static com.fenvilix.devicetests.DeviceTestsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.faultcheck.ui.AutoTestsFragment;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.evaluation.tests.sensors.MagnetometerSensorBackgroundTest;
import com.fenvilix.healthchecker.ui.fragments.AnimatedLottieIntroFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelQuestionFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryChargingTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.TouchTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioEarpieceTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioSpeakerTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.MicrophoneHuaweiTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraBackFlashTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraHuaweiBackTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraHuaweiFrontTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraManualConfirm;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.ManualCameraTest;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.GreenScreenFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.MoreInfoFragment;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device tests, launch("DeviceTests") with no arguments, followed to its end as a user whose
 * phone works (mobile data, Bluetooth devices and a Wi-Fi network around, a back camera with a
 * flash and a front camera, a charger): the automatic tests run, then the user skips the touch test
 * and, for want of a mirror, the mirror test, and answers every other test as the phone behaves. No
 * Play services here, so the microphone and cameras take their screens for such phones (a manual
 * capture for each camera). The sequence completes, and the server holds every answer as given.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Device.QueuedJobs.class, AutoCaptureCameraTest.Lens.class})
public class AllTestsTest {

    @Test
    public void theSequenceRunsToItsEndAndTheServerHoldsTheAnswers() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            shadowOf(bluetooth).setEnabled(true);
            ScanResult network = new ScanResult();
            network.SSID = "Cafe";
            shadowOf((WifiManager) d.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(network));
            // The cameras, as both camera APIs list them: the back one (0) with a flash, the front one (1).
            for (int id = 0; id < 2; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = id;
                ShadowCamera.addCameraInfo(id, info);
                CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(lens).set(CameraCharacteristics.LENS_FACING, id == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
                shadowOf(lens).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, id == 0);
                shadowOf(d.app.getSystemService(CameraManager.class)).addCamera(String.valueOf(id), lens);
            }
            // A recording plays back for 2 s; the battery is good, at 30 °C and unplugged.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            d.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));

            assertTrue(Hub.getInstance(d.app).launch("DeviceTests"));
            ActivityController<PlayerActivity> screen = d.nextPlayer();
            PlayerActivity player = screen.get();
            assertTrue(player.getFragment() instanceof AutoTestsFragment);
            // The permission prompt covers the screen; back on it the tests start.
            screen.pause().resume();
            Waits.until("the Bluetooth scan", bluetooth::isDiscovering);
            d.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND));
            // The Wi-Fi test reports after 10 s; the sensors nobody moves give up after 10 s each.
            Waits.idle(Duration.ofSeconds(45));

            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            tap(player, TouchTestFragment.class, R.id.touch_test_skip_button);

            // No mirror: the front camera's frames show no screen until the test asks whether to
            // keep waiting; the user skips the test.
            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            Waits.until("the mirror test", () -> player.getFragment() instanceof FiducialMirrorTestFragment);
            Camera front = ReflectionHelpers.getField(player.getFragment(), "camera");
            Camera.Size size = front.getParameters().getPreviewSize();
            Waits.until("the question whether to wait", () -> {
                shadowOf(front).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            });
            answer(android.R.id.button2);
            answer(android.R.id.button1);

            // Dead pixels: the screen was clean.
            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            tap(player, PixelQuestionFragment.class, R.id.positiveBtn);

            tap(player, IntroFragment.class, R.id.intro_go_button);
            Waits.until("the button tests", () -> player.getFragment() instanceof ButtonTestFragment);
            press(player, KeyEvent.KEYCODE_VOLUME_UP);
            press(player, KeyEvent.KEYCODE_VOLUME_DOWN);
            // The power button turns the screen off, and the screen comes back.
            d.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Waits.idle(Duration.ofMillis(300));
            screen.pause().resume();

            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            answerSounds(player, AudioSpeakerTestFragment.class);
            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            answerSounds(player, AudioEarpieceTestFragment.class);

            // The microphone records, the recording plays back, and the user heard it.
            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            tap(player, MicrophoneHuaweiTestFragment.class, R.id.negativeBtn);

            capture(player, CameraHuaweiFrontTestFragment.class);
            capture(player, CameraHuaweiBackTestFragment.class);

            // The back flash flashes; the user counts the flashes.
            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            Waits.until("the flashes", () -> player.getFragment() instanceof CameraBackFlashTestFragment
                    && ReflectionHelpers.<Integer>getField(player.getFragment(), "desiredAnswer") > 0 && shown(player, R.id.buttonAnswer1));
            int flashes = ReflectionHelpers.getField(player.getFragment(), "desiredAnswer");
            tap(player, CameraBackFlashTestFragment.class, new int[]{R.id.buttonAnswer1, R.id.buttonAnswer2, R.id.buttonAnswer3, R.id.buttonAnswer4}[flashes - 1]);

            tap(player, AnimatedLottieIntroFragment.class, R.id.introButton);
            Waits.until("the charging test", () -> player.getFragment() instanceof BatteryChargingTestFragment);
            d.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            tap(player, BatteryStatusTestFragment.class, R.id.continue_button);

            Waits.until("the end of the tests", player::isFinishing);
            assertTrue(shadowOf(d.app).getBroadcastIntents().stream()
                    .anyMatch(i -> TestSequencePlay.TEST_COMPLETED_BROADCAST_RECEIVER.equals(i.getAction())));

            // The results go to the server as the queued uploads run, all into one session.
            Device.runJobs(ResultsIntentService.class);
            List<JsonObject> uploads = d.uploads("results");
            assertEquals(1, uploads.size());
            Map<String, String> results = new HashMap<>();
            for (JsonElement result : uploads.get(0).getAsJsonObject("Body").getAsJsonArray("Results"))
                results.put(result.getAsJsonObject().get("Name").getAsString(), result.getAsJsonObject().get("Result").getAsString());
            for (String passed : new String[]{"network-cellular", "detect-bluetooth", "network-wifi", "display-pixel",
                    "button-volume-up", "button-volume-down", "button-power", "audio-speaker", "audio-earpiece",
                    "audio-microphone", "camera-front", "camera-back", "camera-back-flash", "battery-charge",
                    "battery-health", "battery-temperature"})
                assertEquals(passed, "PASSED", results.get(passed));
            // Skipped tests stay undecided.
            assertEquals("INDETERMINATE", results.get("display-touch"));
            assertEquals("INDETERMINATE", results.get("display-crack"));
        }
    }

    /** The states the test results bus hands on, as they come. */
    public static class Heard implements TestResultBus.TestResultInterface {
        final List<String> states = new ArrayList<>();

        @Override
        public void onTestResult(TestResult result) {
            states.add(result.getState());
        }
    }

    @Test
    public void aMagnetometerThatAnswersAfterTheTimeoutStaysFailed() {
        Context app = RuntimeEnvironment.getApplication();
        // The phone's storage, which the session's usage summary reads with each result.
        Device.storage();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(magnetometer);
        Heard heard = new Heard();
        TestResultBus.subscribeToTestResults(heard);
        try {
            new MagnetometerSensorBackgroundTest(app).runTest();
            // Nothing comes from the sensor for the 10 s the test waits: it fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertEquals(List.of("FAILED"), heard.states);
            // The sensor reports later on; the failed result stands.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{20, 0, -40}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("FAILED"), heard.states);
        } finally {
            TestResultBus.unsubscribeFromTestResults(heard);
        }
    }

    @Test
    public void backFromTheThankYouWithinItsThreeSecondsStaysBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The mirror flow's thank-you between two plain screens, kept off the back stack as there.
        PlayerActivity.run(app, new PlayBuilder()
                .addPart(PartBuilder.Builder().fragment(MoreInfoFragment.class, "DeviceTests/MIRROR_INFO").build())
                .addPart(PartBuilder.Builder().fragment(GreenScreenFragment.class, "DeviceTests/MIRROR_THANK_YOU").backStack(false).build())
                .addPart(PartBuilder.Builder().fragment(MoreInfoFragment.class, "DeviceTests/MIRROR_PREVIEW").build())
                .build());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Waits.until("the first screen", () -> player.getFragment() instanceof MoreInfoFragment);
        player.nav().goNext();
        Waits.until("the thank-you", () -> player.getFragment() instanceof GreenScreenFragment);
        // The user goes back at once; the thank-you's three seconds pass on the screen before it.
        player.onBackPressed();
        Waits.idle(Duration.ofSeconds(4));
        assertTrue(String.valueOf(player.getFragment()), player.getFragment() instanceof MoreInfoFragment);
    }

    /** Waits for the screen to show the button, then taps it. */
    private static void tap(PlayerActivity player, Class<?> screen, int button) throws InterruptedException {
        Waits.until(screen.getSimpleName() + "'s " + player.getResources().getResourceEntryName(button),
                () -> screen.isInstance(player.getFragment()) && shown(player, button));
        player.getFragment().getView().findViewById(button).performClick();
    }

    /** Whether the current screen shows the view, with a size and no question over it, ready for a tap. */
    private static boolean shown(PlayerActivity player, int id) {
        View view = player.getFragment().getView() == null ? null : player.getFragment().getView().findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return view != null && view.isShown() && view.isEnabled() && view.getWidth() > 0 && (dialog == null || !dialog.isShowing());
    }

    /** A camera's screen for phones without Play services: Start test, Capture, and the picture shows clearly. */
    private static void capture(PlayerActivity player, Class<?> camera) throws InterruptedException {
        tap(player, camera, R.id.camera_test_start);
        tap(player, ManualCameraTest.class, R.id.imageView_capture);
        Waits.until("the picture", () -> player.getFragment() instanceof CameraManualConfirm && shown(player, R.id.image_preview));
        tap(player, CameraManualConfirm.class, R.id.button_yes);
    }

    /** Taps the button of the question the screen shows. */
    private static void answer(int button) throws InterruptedException {
        Waits.until("a question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    /** Once the three sounds have played, the user answers each, in turn, as heard. */
    private static void answerSounds(PlayerActivity player, Class<?> screen) throws InterruptedException {
        Waits.until("the sounds", () -> screen.isInstance(player.getFragment()) && shown(player, R.id.buttonDay0));
        int[] answers = {R.id.buttonDay0, R.id.buttonDay1, R.id.buttonDay2, R.id.buttonDay3};
        for (String played : new String[]{"desiredSound", "desiredSound2", "desiredSound3"})
            player.getFragment().getView().findViewById(answers[ReflectionHelpers.<Integer>getField(player.getFragment(), played)]).performClick();
    }
}
