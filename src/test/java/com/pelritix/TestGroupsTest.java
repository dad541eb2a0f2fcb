package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilix.start.AppTestRunner;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentAudioExecution;
import com.pelritix.fragment.FragmentCameraFaceDetectionExecution;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.testlogic.ui.StressTestActivity;
import com.pelritix.testlogic.ui.TouchGridSDKActivity;
import com.pelritix.testlogic.ui.TouchGridSpeakerMicTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * One test per group of the engine's tests, each through PelriTix.startTest: the container opens
 * on its instruction, runs, and hands its result to the listener. Robolectric's shadows stand for
 * the hardware; where the device lacks a part, the test's "not supported" answer is its result.
 */
@RunWith(AppTestRunner.class)
public class TestGroupsTest {

    private static final int PASS = 1, FAIL = 0, NOT_RUN = 2;
    private static final Map<String, Integer> SOUND_BUTTONS = Map.of("DOG", R.id.button_1, "CAT", R.id.button_2,
            "BELL", R.id.button_3, "DRUM", R.id.button_4);

    private EngineRun run(EngineRun run, Integer... ids) throws Exception {
        run.start(0, ids).walkAll();
        assertNotNull("the run completes", run.completed);
        assertEquals(ids.length, run.results.size());
        return run;
    }

    private static EngineRun phone() throws Exception {
        return new EngineRun().registered().granted().deviceOn();
    }

    private static void assertResult(Result result, int id, int state) {
        assertEquals(id, result.getTestId());
        assertEquals("result of " + id, state, result.getTestResult());
    }

    @Test
    public void connectivity() throws Exception {
        EngineRun run = run(phone(), 1001, 1004);
        assertResult(run.results.get(0), 1001, PASS);
        // no telephony under Robolectric: the SIM signal test reports "not supported"
        assertResult(run.results.get(1), 1004, NOT_RUN);
        assertEquals(113, run.results.get(1).getReasonCode());
    }

    @Test
    public void screenAndTouch() throws Exception {
        EngineRun run = phone();
        run.user = activity -> activity instanceof TouchGridSDKActivity
                && swipeEveryBlock(((TouchGridSDKActivity) activity).touchView, ((TouchGridSDKActivity) activity).rectFList);
        run(run, 2001);
        assertResult(run.results.get(0), 2001, PASS);
    }

    @Test
    public void sensors() throws Exception {
        EngineRun run = phone();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(run.app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        // the user tilts the phone towards each corner in turn
        float[][] tilts = {{50, -50}, {-50, -50}, {-50, 50}, {50, 50}};
        int[] next = {0};
        run.user = activity -> {
            SensorManager sensors = activity.getSystemService(SensorManager.class);
            if (shadowOf(sensors).getListeners().isEmpty())
                return false;
            float[] tilt = tilts[next[0]++ % tilts.length];
            for (int i = 0; i < 20; i++)
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{tilt[0], tilt[1], 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            return false;
        };
        run(run, 3001);
        assertResult(run.results.get(0), 3001, PASS);
    }

    @Test
    public void keys() throws Exception {
        EngineRun run = phone();
        run.user = activity -> {
            if (activity.getClass().getSimpleName().equals("FragmentContainerBackKeyTestActivity")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return false;
        };
        run(run, 4002);
        assertResult(run.results.get(0), 4002, PASS);
    }

    @Test
    public void audio() throws Exception {
        EngineRun run = phone();
        // the user names the sounds the loudspeaker played, in order
        run.user = activity -> {
            if (!(activity instanceof SDKContainerActivity) || !(((SDKContainerActivity) activity).fragment instanceof FragmentAudioExecution))
                return false;
            FragmentAudioExecution screen = (FragmentAudioExecution) ((SDKContainerActivity) activity).fragment;
            if (!screen.isExecutionDone || screen.inputSound.size() < 3 || !screen.userSelectedSound.isEmpty())
                return false;
            for (String sound : screen.inputSound.subList(0, 3))
                activity.findViewById(SOUND_BUTTONS.get(sound)).performClick();
            return true;
        };
        // the earpiece and the loudspeaker, each with its own pass reason
        run(run, 5001, 5006);
        assertResult(run.results.get(0), 5001, PASS);
        assertEquals(5151, run.results.get(0).getReasonCode());
        assertResult(run.results.get(1), 5006, PASS);
        assertEquals(5651, run.results.get(1).getReasonCode());
    }

    @Test
    public void battery() throws Exception {
        EngineRun run = phone();
        run.user = chargerPluggedIn(run);
        run(run, 6001, 6002);
        // the charger is plugged in during the charging test; the temperature comes from the battery broadcast
        assertResult(run.results.get(0), 6001, PASS);
        assertResult(run.results.get(1), 6002, PASS);
    }

    @Test
    public void aResultScreenTurnedWithThePhoneComesBack() throws Exception {
        EngineRun run = phone();
        run.user = chargerPluggedIn(run);
        SDKContainerActivity container = run.start(0, 6001).next();
        container.findViewById(R.id.button_sdk_next).performClick();
        for (int i = 0; i < 60 && container.testExecution != SDKContainerActivity.TestExecution.CONFIRM; i++) {
            run.user.test(container);
            EngineRun.idleFor(1000);
        }
        assertEquals(SDKContainerActivity.TestExecution.CONFIRM, container.testExecution);
        // the user turns the phone on the result screen: Android makes the screen anew
        run.walk(run.recreate(container));
        assertResult(run.results.get(0), 6001, PASS);
    }

    @Test
    public void aPerformanceResultTurnedWithThePhoneComesBack() throws Exception {
        EngineRun run = phone();
        SDKContainerActivity container = run.start(0, 4010).next();
        container.findViewById(R.id.button_sdk_next).performClick();
        for (int i = 0; i < 60 && container.testExecution != SDKContainerActivity.TestExecution.CONFIRM; i++) {
            EngineRun.idleFor(1000);
        }
        assertEquals(SDKContainerActivity.TestExecution.CONFIRM, container.testExecution);
        // the user turns the phone on the usage screen: Android makes it anew
        run.walk(run.recreate(container));
        assertEquals(4010, run.results.get(0).getTestId());
    }

    @Test
    public void location() throws Exception {
        EngineRun run = phone();
        run.user = satellitesInView(run, 6);
        run(run, 7002);
        assertResult(run.results.get(0), 7002, PASS);
    }

    @Test
    public void camera() throws Exception {
        EngineRun run = phone();
        // no face comes into view: after a while the user says the camera shows none
        long[] since = {0};
        run.user = activity -> {
            if (!(activity instanceof SDKContainerActivity) || !(((SDKContainerActivity) activity).fragment instanceof FragmentCameraFaceDetectionExecution))
                return false;
            if (since[0] == 0)
                since[0] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() - since[0] < 10_000)
                return false;
            since[0] = Long.MAX_VALUE / 2;
            activity.findViewById(R.id.button_sdk_next).performClick();
            return true;
        };
        run(run, 8001);
        assertResult(run.results.get(0), 8001, FAIL);
        assertEquals(106, run.results.get(0).getReasonCode());
    }

    @Test
    public void stress() throws Exception {
        EngineRun run = phone();
        // the stress run takes 20 minutes of wall time: the user stops it and skips the test
        run.user = activity -> {
            if (!(activity instanceof StressTestActivity) || activity.findViewById(R.id.button_sdk_next) == null)
                return false;
            activity.findViewById(R.id.button_sdk_next).performClick();
            return false;
        };
        run(run, 9001);
        assertResult(run.results.get(0), 9001, NOT_RUN);
        assertEquals(117, run.results.get(0).getReasonCode());
    }

    @Test
    public void quickCheck() throws Exception {
        EngineRun run = run(phone(), 10001);
        assertResult(run.results.get(0), 10001, PASS);
    }

    @Test
    public void combinations() throws Exception {
        EngineRun run = phone();
        boolean[] swiped = {false};
        run.user = activity -> activity instanceof TouchGridSpeakerMicTestActivity && !swiped[0]
                && (swiped[0] = swipeEveryBlock(((TouchGridSpeakerMicTestActivity) activity).touchView,
                ((TouchGridSpeakerMicTestActivity) activity).rectFList));
        run(run, 20001);
        // the grid is filled; the microphone hears nothing of the tone under Robolectric
        Result pair = run.results.get(0);
        assertResult(pair, 20001, FAIL);
        for (Result child : pair.getChildTestResult())
            assertEquals("child " + child.getTestId(), child.getTestId() == 2001 ? PASS : FAIL, child.getTestResult());
        assertEquals(2, pair.getChildTestResult().size());
    }

    @Test
    public void groupScreen() throws Exception {
        // the main-screen group is for foldables; on this phone the user is told it is not available
        EngineRun run = run(phone(), 30001);
        assertResult(run.results.get(0), 30001, NOT_RUN);
        assertEquals(115, run.results.get(0).getReasonCode());
    }

    /** The GNSS engine reports count satellites with a received signal while the GPS test listens. */
    /** The user plugs the charger in: the battery reads 81 % on AC power. */
    static Predicate<Activity> chargerPluggedIn(EngineRun run) {
        return activity -> {
            run.battery(81, BatteryManager.BATTERY_PLUGGED_AC);
            run.app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_POWER_CONNECTED));
            return false;
        };
    }

    static Predicate<Activity> satellitesInView(EngineRun run, int count) {
        LocationManager location = run.app.getSystemService(LocationManager.class);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++)
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, i * 40, true, true, true, false, 0, false, 0);
        GnssStatus built = status.build();
        return activity -> {
            shadowOf(location).simulateGnssStatus(built);
            return false;
        };
    }

    /** A finger over the centre of every block of a touch grid (TouchGridSDKActivity and its kin). */
    static boolean swipeEveryBlock(View touchView, List<RectF> blocks) {
        return swipeBlocks(touchView, blocks, 0);
    }

    /** As swipeEveryBlock, leaving out the last blocks. */
    static boolean swipeBlocks(View touchView, List<RectF> blocks, int leave) {
        if (touchView == null || touchView.getWidth() == 0)
            return false;
        if (blocks.isEmpty())
            touchView.draw(new Canvas(Bitmap.createBitmap(touchView.getWidth(), touchView.getHeight(), Bitmap.Config.ARGB_8888)));
        List<float[]> points = new ArrayList<>();
        for (RectF block : blocks.subList(0, blocks.size() - leave))
            points.add(new float[]{block.centerX(), block.centerY()});
        // the grid sees its last block filled on the event after it
        points.add(points.get(points.size() - 1));
        long time = SystemClock.uptimeMillis();
        touchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points.get(0)[0], points.get(0)[1], 0));
        for (float[] p : points)
            touchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        touchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, points.get(0)[0], points.get(0)[1], 0));
        return true;
    }
}
