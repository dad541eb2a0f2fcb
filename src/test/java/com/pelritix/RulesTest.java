package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentAccelerometerExecution;
import com.pelritix.fragment.FragmentAudioExecution;
import com.pelritix.fragment.FragmentAudioExecutionFOHSingleFileFlow;
import com.pelritix.fragment.FragmentCameraFlashExecution;
import com.pelritix.testlogic.AutoReceiverTest;
import com.pelritix.fragment.FragmentConnectivitySetHomeUserExecution;
import com.pelritix.testlogic.Loudspeaker;
import com.pelritix.testlogic.TestParent;
import com.pelritix.testlogic.ui.BackDeviceActivity;
import com.pelritix.testlogic.ui.BackDeviceResultActivity;
import com.pelritix.testlogic.ui.FaceIdWarehouseAcitvity;
import com.pelritix.testlogic.ui.ScreenDamageTestResultActivity;
import com.pelritix.testlogic.ui.TouchGridSDKActivity;
import com.pelritix.ui.FragmentContainerWifiActivity;
import com.pelritix.ui.SDKContainerActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the tests with branches of their own, each through the container that runs it. */
@RunWith(AppTestRunner.class)
public class RulesTest {

    private static Result runOne(EngineRun run, int id) throws Exception {
        run.start(0, id).walkAll();
        assertEquals(1, run.results.size());
        return run.results.get(0);
    }

    /** GPS (7002): satellites below the threshold until the timeout fail; no report at all fails too. */
    @Test
    public void gpsFailsWhenTooFewSatellitesAreHeardBeforeTheTimeout() throws Exception {
        EngineRun few = new EngineRun().registered().granted().deviceOn();
        few.user = TestGroupsTest.satellitesInView(few, 2);
        Result result = runOne(few, 7002);
        assertEquals(0, result.getTestResult());
        assertEquals(7204, result.getReasonCode());
        Map<?, ?> data = (Map<?, ?>) result.getData();
        assertEquals(2, data.get("Satellite count"));
        assertEquals(4, data.get("Satellite Threshold count"));

        Result silent = runOne(new EngineRun().registered().granted().deviceOn(), 7002);
        assertEquals(0, silent.getTestResult());
        assertEquals(7203, silent.getReasonCode());
    }

    /**
     * Wi-Fi (1001), on but with no network in range: the permission answer coming again after the
     * user left and reopened the screen starts the check over, and it still ends on its timeout
     * (1102).
     */
    @Test
    public void wifiStartedAgainAfterAReopenStillEndsOnItsTimeout() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        shadowOf(run.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        boolean[] again = {false};
        run.user = activity -> {
            FragmentConnectivitySetHomeUserExecution screen = screen(activity, FragmentConnectivitySetHomeUserExecution.class);
            if (screen == null || again[0] || screen.remainingSeconds > 15)
                return false;
            reopen(run, activity);
            ((FragmentContainerWifiActivity) activity).onSuccess();
            again[0] = true;
            return true;
        };
        Result result = runOne(run, 1001);
        assertTrue(again[0]);
        assertEquals(0, result.getTestResult());
        assertEquals(1102, result.getReasonCode());
    }

    /**
     * Touch grid (2001): after the configured time without a touch the user is asked whether the
     * screen is damaged; "yes" with blocks left fails the test with the block counts.
     */
    @Test
    public void touchGridAsksAfterInactivityAndFailsWithBlocksLeft() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        boolean[] touched = {false};
        run.user = activity -> {
            if (touched[0] || !(activity instanceof TouchGridSDKActivity))
                return false;
            TouchGridSDKActivity grid = (TouchGridSDKActivity) activity;
            if (!TestGroupsTest.swipeBlocks(grid.touchView, grid.rectFList, 3))
                return false;
            // the finger went over every block but the last few
            touched[0] = true;
            return true;
        };
        Result result = runOne(run, 2001);
        assertEquals(0, result.getTestResult());
        assertEquals(106, result.getReasonCode());
        assertTrue((Integer) ((Map<?, ?>) result.getData()).get("Remaining blocks") > 0);
    }

    /** Touch grid (2001), size M with border-and-diagonal coverage: every block filled reports each one once. */
    @Test
    public void touchGridOfBorderAndDiagonalsReportsItsBlocksFilled() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        run.config.put("$.TestSuite.tests[?(@.testID == 2001)].config.gridSize", "M");
        run.config.put("$.TestSuite.tests[?(@.testID == 2001)].config.coverage", 1);
        int[] shown = {0};
        run.user = activity -> {
            if (shown[0] > 0 || !(activity instanceof TouchGridSDKActivity))
                return false;
            TouchGridSDKActivity grid = (TouchGridSDKActivity) activity;
            if (grid.touchView == null || grid.touchView.getWidth() == 0)
                return false;
            grid.touchView.draw(new Canvas(Bitmap.createBitmap(grid.touchView.getWidth(), grid.touchView.getHeight(), Bitmap.Config.ARGB_8888)));
            shown[0] = grid.rectMap.size();
            return TestGroupsTest.swipeEveryBlock(grid.touchView, new ArrayList<>(grid.rectMap.keySet()));
        };
        Result result = runOne(run, 2001);
        assertEquals(1, result.getTestResult());
        assertEquals(81, shown[0]);
        assertEquals(shown[0], ((Map<?, ?>) result.getData()).get("Filled blocks"));
    }

    /** The execution screen of container activity when it is a T (null otherwise). */
    private static <T> T screen(android.app.Activity activity, Class<T> type) {
        Object fragment = activity instanceof SDKContainerActivity ? ((SDKContainerActivity) activity).fragment : null;
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /**
     * Vibration (4008): the user is asked how often the phone vibrated. Next before an answer
     * asks whether the test failed, and "No" vibrates again (a new run); a count other than the
     * one played fails the test.
     */
    @Test
    public void vibrationCountedWrongFailsAndNoOnTheFailQuestionVibratesAgain() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        List<Object> runs = new ArrayList<>();
        boolean[] answered = {false};
        run.user = activity -> {
            FragmentCameraFlashExecution screen = screen(activity, FragmentCameraFlashExecution.class);
            if (screen == null || !screen.isExecutionDone || answered[0])
                return false;
            if (!runs.contains(screen.testLogicClass))
                runs.add(screen.testLogicClass);
            if (runs.size() == 1) {
                // unsure what was felt: Next, then "No" to "did the test fail?"
                AllTestIdsTest.click(activity, R.id.button_sdk_next);
                Dialog question = ShadowDialog.getLatestDialog();
                question.findViewById(android.R.id.button2).performClick();
                return true;
            }
            int played = Integer.parseInt(screen.inputFlashCount);
            answered[0] = AllTestIdsTest.click(activity, AllTestIdsTest.NUMBERS[played % 4]);
            return answered[0];
        };
        Result result = runOne(run, 4008);
        assertEquals(2, runs.size());
        assertEquals(0, result.getTestResult());
        assertEquals(4801, result.getReasonCode());
        Map<?, ?> data = (Map<?, ?>) result.getData();
        assertNotEquals(data.get("Vibrate count"), data.get("User selected count"));
    }

    /** Loudspeaker (5006): the user names the first sound played wrong, and the test fails. */
    @Test
    public void loudspeakerFailsWhenASoundIsNamedWrong() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        run.user = activity -> {
            FragmentAudioExecution screen = screen(activity, FragmentAudioExecution.class);
            if (screen == null || !screen.isExecutionDone || screen.inputSound.size() < 3 || !screen.userSelectedSound.isEmpty())
                return false;
            int first = AllTestIdsTest.SOUNDS.indexOf(screen.inputSound.get(0));
            return AllTestIdsTest.click(activity, AllTestIdsTest.NUMBERS[(first + 1) % 4]);
        };
        Result result = runOne(run, 5006);
        assertEquals(0, result.getTestResult());
        assertEquals(5601, result.getReasonCode());
    }

    /**
     * Loudspeaker (5006): Next before naming the sounds, then "No" to "did the test fail?", plays
     * new sounds; naming those right passes.
     */
    @Test
    public void loudspeakerPassesWhenTheSoundsPlayedAgainAreNamedRight() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        Object[] first = {null};
        run.user = activity -> {
            FragmentAudioExecution screen = screen(activity, FragmentAudioExecution.class);
            if (screen == null || !screen.isExecutionDone || screen.inputSound.size() < 3 || !screen.userSelectedSound.isEmpty())
                return false;
            if (first[0] == null) {
                first[0] = screen.testLogicClass;
                AllTestIdsTest.click(activity, R.id.button_sdk_next);
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
                return true;
            }
            // the new sounds have all played
            if (screen.testLogicClass == first[0] || ((Loudspeaker) screen.testLogicClass.behaviour).shouldLoadMediaPlayer)
                return false;
            List<String> played = new ArrayList<>(screen.inputSound);
            for (String sound : played.subList(played.size() - 3, played.size()))
                AllTestIdsTest.click(activity, AllTestIdsTest.NUMBERS[AllTestIdsTest.SOUNDS.indexOf(sound)]);
            return true;
        };
        Result result = runOne(run, 5006);
        assertEquals(1, result.getTestResult());
    }

    /** Loudspeaker with one sound (5006, multipleSounds off): the user heard it, taps Yes, and the test passes. */
    @Test
    public void loudspeakerWithOneSoundPassesOnYes() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        run.config.put("$.TestSuite.tests[?(@.testID == 5006)].config.multipleSounds", false);
        String yes = run.app.getString(R.string.sdk__generic_yes);
        run.user = activity -> {
            FragmentAudioExecutionFOHSingleFileFlow screen = screen(activity, FragmentAudioExecutionFOHSingleFileFlow.class);
            if (screen == null || screen.isTestStarted != 1)
                return false;
            for (Button button : new Button[]{screen.button_warehouse_result_sdk_fail, screen.button_warehouse_result_sdk_pass})
                if (yes.contentEquals(button.getText()))
                    return button.performClick();
            return false;
        };
        Result result = runOne(run, 5006);
        assertEquals(1, result.getTestResult());
        assertEquals(201, result.getReasonCode());
    }

    /**
     * Hall sensor (3013): the screen going off with no magnet near, the field drifting by a
     * sensor's noise only, is no cover closed; a magnetic cover closed later passes.
     */
    @Test
    public void hallSensorIgnoresNoiseAndPassesOnACover() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        SensorManager sensors = run.app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
        int[] step = {0};
        boolean[] runningAfterNoise = {false};
        run.user = activity -> {
            if (shadowOf(sensors).getListeners().isEmpty() || step[0] > 4)
                return false;
            if (step[0] == 3)
                runningAfterNoise[0] = ((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.RUN;
            if (step[0] == 0 || step[0] == 3) {
                run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                EngineRun.idle();
            }
            // no magnet: 50 µT give or take one; the cover's magnet: about 390 µT
            float[] field = step[0] == 4 ? new float[]{150, 200, 300, 0, 0, 0} : new float[]{20, 30, 35 + step[0] % 3, 0, 0, 0};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(
                    Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)).setValues(field).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            if (step[0] == 2 || step[0] == 4)
                run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            step[0]++;
            return true;
        };
        Result result = runOne(run, 3013);
        assertTrue(runningAfterNoise[0]);
        assertEquals(1, result.getTestResult());
    }

    /** Loudspeaker with its second set of sounds (5009): each sound named as played passes. */
    @Test
    public void dummyLoudspeakerPassesWhenTheSoundsAreNamedRight() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        run.user = activity -> {
            FragmentAudioExecution screen = screen(activity, FragmentAudioExecution.class);
            if (screen == null || !screen.isExecutionDone || screen.inputSound.size() < 3 || !screen.userSelectedSound.isEmpty())
                return false;
            for (String sound : new ArrayList<>(screen.inputSound))
                AllTestIdsTest.click(activity, AllTestIdsTest.NUMBERS[Math.max(0, AllTestIdsTest.SOUNDS.indexOf(sound))]);
            return true;
        };
        assertEquals(1, runOne(run, 5009).getTestResult());
    }

    /** Top speaker (5015) on a Samsung phone: the sounds play at the configured volume (80%), and the device's own comes back after. */
    @Test
    public void topSpeakerPlaysAtTheConfiguredVolume() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        ShadowBuild.setManufacturer("samsung");
        AudioManager audio = run.app.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int[] loudest = {before};
        run.user = activity -> {
            loudest[0] = Math.max(loudest[0], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            FragmentAudioExecution screen = screen(activity, FragmentAudioExecution.class);
            if (screen == null || !screen.isExecutionDone || screen.inputSound.size() < 3 || !screen.userSelectedSound.isEmpty())
                return false;
            for (String sound : new ArrayList<>(screen.inputSound))
                AllTestIdsTest.click(activity, AllTestIdsTest.NUMBERS[AllTestIdsTest.SOUNDS.indexOf(sound)]);
            return true;
        };
        assertEquals(1, runOne(run, 5015).getTestResult());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, loudest[0]);
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** USB (4009): a phone laid on a wireless charger during the test gets no USB pass. */
    @Test
    @Config(shadows = EngineRun.StickyBroadcasts.class)
    public void usbDoesNotPassOnAWirelessCharger() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        run.user = activity -> {
            if (((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.RUN)
                run.battery(81, BatteryManager.BATTERY_PLUGGED_WIRELESS);
            return false;
        };
        run.start(0, 4009).walkAll();
        assertTrue(run.results.stream().noneMatch(result -> result.getTestResult() == 1));
    }

    /** Bluetooth (1002): no paired device and none found nearby until the timeout fails the test. */
    @Test
    public void bluetoothFailsWhenNoDeviceIsFoundBeforeTheTimeout() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        Result result = runOne(run, 1002);
        assertEquals(0, result.getTestResult());
        assertEquals(1202, result.getReasonCode());
    }

    /**
     * Barometer (3007): a reading outside the pressures found on earth (870 to 1085 hPa) fails;
     * one at sea level passes.
     */
    @Test
    public void barometerFailsOnAPressureOutOfRange() throws Exception {
        for (float pressure : new float[]{600f, 1013.25f}) {
            EngineRun run = new EngineRun().registered().granted().deviceOn();
            SensorManager sensors = run.app.getSystemService(SensorManager.class);
            Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
            shadowOf(sensors).addSensor(barometer);
            run.user = activity -> {
                if (shadowOf(sensors).getListeners().isEmpty())
                    return false;
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                        .setValues(new float[]{pressure}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                return false;
            };
            Result result = runOne(run, 3007);
            assertEquals("result at " + pressure, pressure < 870 ? 0 : 1, result.getTestResult());
            assertEquals("reason at " + pressure, pressure < 870 ? 3701 : 3751, result.getReasonCode());
        }
    }

    /**
     * Back of the device (2013): with no result after 20 s the camera screen asks to try again or
     * skip; the user skips and the test is not run (117).
     */
    @Test
    public void backOfDeviceTimesOutAndTheUserSkips() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        run.user = activity -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return activity instanceof BackDeviceActivity && dialog != null && dialog.isShowing()
                    && dialog.findViewById(android.R.id.button2).performClick();
        };
        Result result = runOne(run, 2013);
        assertEquals(2, result.getTestResult());
        assertEquals(117, result.getReasonCode());
    }

    /**
     * Back of the device (2013), its result screen: the photo's upload fails (no network) when the
     * user taps next, and the server error dialog offers to try again or skip.
     */
    @Test
    public void backOfDeviceResultOffersTryAgainOrSkipWhenTheUploadFails() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        try (FileOutputStream photo = run.app.openFileOutput("back.png", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        BackDeviceResultActivity screen = Robolectric.buildActivity(BackDeviceResultActivity.class,
                new Intent(run.app, BackDeviceResultActivity.class).putExtra("extra_input", new Object[]{2013, null})
                        .putExtra("backDeviceImage", "back.png")).setup().get();
        screen.nextButton.performClick();
        Waits.until("the upload's end", () -> screen.progressView.getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    /**
     * Quick check (10001) as the engine ships it: the battery temperature child, whose entry sets
     * no threshold, is measured against the default (45) and recorded once.
     */
    @Test
    public void quickCheckRecordsTheBatteryTemperatureOnceAgainstTheDefaultThreshold() throws Exception {
        Result result = runOne(new EngineRun().registered().granted().deviceOn(), 10001);
        List<Result> battery = new ArrayList<>();
        for (Result child : result.getChildTestResult())
            if (child.getTestId() == 6002)
                battery.add(child);
        assertEquals(1, battery.size());
        assertEquals(1, battery.get(0).getTestResult());
        assertEquals(6251, battery.get(0).getReasonCode());
    }

    /**
     * Quick check (10001) with the light sensor among its children, front of house (mode 0) and
     * back of house (mode 1): with a steady light the child ends at the timeout (0, 3401) and the
     * run completes.
     */
    @Test
    public void quickCheckEndsItsLightSensorChildAtTheTimeout() throws Exception {
        for (int mode : new int[]{0, 1}) {
            EngineRun run = new EngineRun().registered().granted().deviceOn();
            run.config.put("$.TestSuite.executionMode", mode);
            // the suite's second child is the light sensor in place of Bluetooth
            run.config.put("$.TestSuite.tests[?(@.testID == 10001)].config.tests[?(@.testID == 1002)].testID", 3004);
            shadowOf(run.app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
            Result result = runOne(run, 10001);
            Result light = null;
            for (Result child : result.getChildTestResult())
                if (child.getTestId() == 3004)
                    light = child;
            assertNotNull("light sensor child in mode " + mode, light);
            assertEquals(0, light.getTestResult());
            assertEquals(3401, light.getReasonCode());
        }
    }

    /**
     * Touch grid (2001), stress (9001), touch with speaker and microphone (20001), volume key with
     * back camera (20002): an execution screen that answers OK without a result ends the test
     * not run (2, 118), where the container crashed.
     */
    @Test
    public void anExecutionScreenAnsweringWithoutAResultEndsTheTestNotRun() throws Exception {
        for (int id : new int[]{2001, 9001, 20001, 20002}) {
            EngineRun run = new EngineRun().registered().granted().deviceOn();
            Activity container = run.start(0, id).next();
            Intent started = executionScreen(run, container);
            assertNotNull("execution screen of " + id, started);
            shadowOf(container).receiveResult(started, Activity.RESULT_OK, new Intent());
            EngineRun.idle();
            assertEquals("results of " + id, 1, run.results.size());
            assertEquals(2, run.results.get(0).getTestResult());
            assertEquals(118, run.results.get(0).getReasonCode());
        }
    }

    /**
     * Screen crack (2002): the analysis answering with its error state and a reason goes on to the
     * result screen and closes the container, which stayed open without a result.
     */
    @Test
    public void screenCrackAnalysisErrorGoesOnToTheResultScreen() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity container = run.start(0, 2002).next();
        Intent started = executionScreen(run, container);
        assertNotNull(started);
        Result error = new Result();
        error.setTestId(2002);
        error.setTestResult(2);
        error.setReasonCode(5);
        shadowOf(container).receiveResult(started, 3001, new Intent().putExtra("execution_output", error)
                .putExtra("screenCrackTestExecution", SDKContainerActivity.ScreenCrackTestExecution.ERROR));
        EngineRun.idle();
        assertTrue(container.isFinishing());
        Intent shown = shadowOf(run.app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(ScreenDamageTestResultActivity.class.getName(), shown.getComponent().getClassName());
    }

    /**
     * Accelerometer (3001): the user taps Next and, with the question whether to end the test
     * open, leaves and reopens the app; the ball stays stopped behind the question.
     */
    @Test
    public void accelerometerStaysStoppedBehindTheEndQuestionWhenTheAppIsReopened() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        SensorManager sensors = run.app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        boolean[] asked = {false}, listening = {false};
        run.user = activity -> {
            FragmentAccelerometerExecution screen = screen(activity, FragmentAccelerometerExecution.class);
            if (screen == null || !screen.isRunning || asked[0])
                return false;
            asked[0] = screen.buttonView_sdk_status_screen_next.performClick();
            reopen(run, activity);
            listening[0] = !shadowOf(sensors).getListeners().isEmpty();
            return true;
        };
        // the walk then answers "yes" to the question
        assertEquals(106, runOne(run, 3001).getReasonCode());
        assertTrue(asked[0]);
        assertFalse(listening[0]);
    }

    /**
     * Auto receiver (5016) on a Samsung phone, set to play two tones: each one-second tone
     * (44100 samples) is loaded whole into the earpiece's track.
     */
    @Test
    public void autoReceiverLoadsEachToneWhole() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        ShadowBuild.setManufacturer("samsung");
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        run.config.put("$.TestSuite.tests[?(@.testID == 5016)].config.frequencies", new ArrayList<>(List.of(1500, 2000)));
        List<Integer> loaded = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener tone = (track, bytes, format) -> loaded.add(track.getBufferSizeInFrames());
        ShadowAudioTrack.addAudioDataListener(tone);
        try {
            run.start(0, 5016).walkAll();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(tone);
        }
        assertFalse(loaded.isEmpty());
        for (int frames : loaded)
            assertEquals(44100, frames);
    }

    /**
     * Auto receiver (5016): the recorder failing during the run (a microphone another app holds)
     * ends the test with that error, reported once.
     */
    @Test
    public void autoReceiverReportsTheErrorOfAFailingRecorder() {
        AutoReceiverTest receiver = new AutoReceiverTest(RuntimeEnvironment.getApplication());
        List<Result> reported = new ArrayList<>();
        receiver.setUpdateUIListner(new TestParent.UpdateUIListener() {
            public void onProgress(Object response) {
            }

            public void onComplete(Result result) {
                reported.add(result);
            }
        });
        IllegalStateException busy = new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        receiver.setError(busy, 0, 51301);
        assertEquals(1, reported.size());
        assertEquals(0, reported.get(0).getTestResult());
        assertEquals(51301, reported.get(0).getReasonCode());
        assertSame(busy, reported.get(0).getException());
    }

    /**
     * Face ID in a BOH journey (3009, mode 1) with no face enrolled: the operator enrols one in the
     * settings and comes back; a hint on the prompt shown again leaves it showing, and the face
     * it then reads passes the test.
     */
    @Test
    public void faceIdInWarehouseModePassesOnThePromptShownAgainAfterEnrolling() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, true);
        run.config.put("$.TestSuite.executionMode", 1);
        Intent started = executionScreen(run, run.start(0, 3009).next());
        assertEquals(FaceIdWarehouseAcitvity.class.getName(), started.getComponent().getClassName());
        ActivityController<FaceIdWarehouseAcitvity> screen = Robolectric.buildActivity(FaceIdWarehouseAcitvity.class, started).setup();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "No face enrolled");
        EngineRun.idle();
        assertTrue(EngineRun.answerDialog(screen.get()));
        screen.pause().stop().restart().resume();
        EngineRun.idle();

        screen.get().onAuthenticationHelp(BiometricPrompt.BIOMETRIC_ACQUIRED_INSUFFICIENT, "Hold still");
        EngineRun.idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        EngineRun.idle();
        Result result = (Result) shadowOf(screen.get()).getResultIntent().getSerializableExtra("execution_output");
        assertEquals(1, result.getTestResult());
        assertEquals(3951, result.getReasonCode());
    }

    /** The user leaves the app with activity on screen (paused, stopped) and comes back to it. */
    static void reopen(EngineRun run, Activity activity) {
        Map<Activity, ActivityController<?>> controllers = ReflectionHelpers.getField(run, "controllers");
        controllers.get(activity).pause().stop();
        EngineRun.idle();
        controllers.get(activity).restart().resume().topActivityResumed(true);
        EngineRun.idle();
    }

    /**
     * The screen that container opens for a result once the user taps Start and confirms what it asks
     * (null when none opens).
     */
    private static Intent executionScreen(EngineRun run, Activity container) {
        for (int i = 0; i < 10; i++) {
            View next = container.findViewById(R.id.button_sdk_next);
            if (!EngineRun.answerDialog(container) && next != null && next.isShown() && next.isEnabled())
                next.performClick();
            EngineRun.idle();
            Intent started = shadowOf(run.app).getNextStartedActivity();
            if (started != null)
                return started;
        }
        return null;
    }
}
