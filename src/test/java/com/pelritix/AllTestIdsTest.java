package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentAudioExecution;
import com.pelritix.fragment.FragmentCameraFlashExecution;
import com.pelritix.fragment.FragmentManualCameraFOH;
import com.pelritix.fragment.FragmentMultiCameraTestExecution;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.TestsContainerProvider;
import com.pelritix.ui.SDKContainerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Every id TestsContainerProvider knows (phone), started alone through PelriTix.startTest: its
 * container opens on its instruction, is driven as a user plainly would, and the listener gets
 * that id's result.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = EngineRun.StickyBroadcasts.class)
public class AllTestIdsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0,number,#}")
    public static Collection<Object[]> ids() {
        List<Object[]> ids = new ArrayList<>();
        for (int id : IDS)
            ids.add(new Object[]{id});
        return ids;
    }

    /** The ids TestsContainerProvider.getIntent knows (checked against it in each run). */
    static final int[] IDS = {1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 2001, 2002, 2003, 2004, 2005, 2006, 2007,
            2008, 2009, 2010, 2011, 2012, 2013, 2014, 2015, 2016, 2017, 2018, 2019, 2020, 2021, 2022, 3001, 3002, 3003,
            3004, 3005, 3006, 3007, 3009, 3010, 3011, 3013, 3014, 3015, 3019, 4001, 4002, 4003, 4004, 4005, 4006, 4008,
            4009, 4010, 4011, 4012, 4013, 4014, 5001, 5002, 5003, 5004, 5005, 5006, 5007, 5008, 5009, 5015, 5016, 6001,
            6002, 6003, 7001, 7002, 7003, 8001, 8002, 8003, 8004, 8005, 8006, 8007, 8008, 8009, 8010, 8011, 8012, 8013,
            8014, 8015, 8016, 8018, 8019, 8022, 9001, 10001, 10002, 10003, 20001, 20002, 30001};

    private final int id;

    /** Ids whose containers skip the instruction by their own code (keys, battery temperature, quick checks). */
    static final java.util.Set<Integer> STRAIGHT_TO_RUN = java.util.Set.of(4001, 4002, 4003, 4004, 4005, 6002, 10001, 10002);

    static final int[] NUMBERS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4};
    static final List<String> SOUNDS = List.of("DOG", "CAT", "BELL", "DRUM");

    /** The key each key test asks for. */
    static final Map<Integer, Integer> KEYS = Map.of(4001, KeyEvent.KEYCODE_HOME, 4002, KeyEvent.KEYCODE_BACK,
            4003, KeyEvent.KEYCODE_POWER, 4005, KeyEvent.KEYCODE_APP_SWITCH);

    /** Taps the view of that id the user sees (a screen may hold hidden ones of the same id). */
    static boolean click(Activity activity, int id) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(activity.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.getId() == id && view.isShown() && view.isEnabled())
                return view.performClick();
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        return false;
    }


    /** The photo a camera app takes and stores in DCIM/Camera (a small JPEG). */
    static java.io.File takePhoto() {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        java.io.File photo = new java.io.File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return photo;
    }

    public AllTestIdsTest(int id) {
        this.id = id;
    }

    @Test
    public void reachesAResult() throws Exception {
        List<Integer> known = new ArrayList<>();
        TestsContainerProvider provider = new TestsContainerProvider(RuntimeEnvironment.getApplication());
        for (int other = 1000; other < 31000; other++)
            if (provider.getIntent(other) != null)
                known.add(other);
        assertEquals(java.util.Arrays.stream(IDS).boxed().collect(java.util.stream.Collectors.toList()), known);
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        Activity[] last = {null};
        int[] steps = {0};
        boolean[] answered = {false};
        int[] apps = {0};
        int[] stage = {0};
        java.io.File[] photo = {null};
        run.user = activity -> {
            steps[0] = activity == last[0] ? steps[0] + 1 : 0;
            last[0] = activity;
            if (id >= 6000 && id < 7000 || id == 4009) {
                // the charger (or a USB cable) is plugged in
                run.battery(81, id == 6001 ? BatteryManager.BATTERY_PLUGGED_AC : BatteryManager.BATTERY_PLUGGED_USB);
                run.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            }
            if (id == 3013 && activity instanceof SDKContainerActivity
                    && ((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.RUN) {
                // the user closes a magnetic cover over the phone and opens it again: the field
                // the magnetometer reads rises and falls, and the cover turns the screen off and on
                SensorManager sensors = run.app.getSystemService(SensorManager.class);
                boolean closed = steps[0] % 2 == 0;
                if (!closed) {
                    run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                    EngineRun.idle();
                }
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED))
                        .setValues(closed ? new float[]{150, 200, 300, 0, 0, 0} : new float[]{20, 30, 35, 0, 0, 0})
                        .setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
                if (closed)
                    run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                return true;
            }
            Integer key = KEYS.get(id);
            if (key != null && steps[0] % 5 == 1) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            Object screen = activity instanceof SDKContainerActivity ? ((SDKContainerActivity) activity).fragment : null;
            // the camera tests open the device's camera app: the user takes a photo there (saved
            // in DCIM/Camera) and comes back; the test then opens the photo picker, where the user
            // picks that photo
            while ((id == 2018 || id == 8009 || id == 8015 || id == 8016) && apps[0] < run.outside.size()) {
                Intent other = run.outside.get(apps[0]++);
                if (String.valueOf(other.getAction()).startsWith(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) {
                    photo[0] = takePhoto();
                    run.answer(activity, other, Activity.RESULT_CANCELED, null);
                    return true;
                }
                if (MediaStore.ACTION_PICK_IMAGES.equals(other.getAction()) && photo[0] != null) {
                    run.answer(activity, other, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo[0])));
                    if (id == 8009) {
                        stage[0] = 2;
                        return true;
                    }
                    // the native camera tests: the user judges it (a good photo: the right button records the pass)
                    return click(activity, R.id.button_sdk_action_right) && click(activity, R.id.button_sdk_next);
                }
            }
            // for the photo shown the user names the camera (back) and zoom (regular) it was
            // taken with and answers that it is fine (right button); with its result shown, Next
            if (id == 8009 && screen instanceof FragmentMultiCameraTestExecution && stage[0] == 2) {
                stage[0] = click(activity, R.id.imageButtonBackCamera) && click(activity, R.id.imageButtonRegular)
                        && click(activity, R.id.button_sdk_action_right) ? 3 : 2;
                return stage[0] == 3;
            }
            if (id == 8009 && screen instanceof FragmentMultiCameraTestExecution && stage[0] == 3) {
                View shown = activity.findViewById(R.id.sdk_result_layout);
                if (shown == null || !shown.isShown() || !click(activity, R.id.button_sdk_next))
                    return false;
                stage[0] = 4;
                return true;
            }
            // the user frames the back camera's view and taps the shutter once
            if (id == 8010 && screen instanceof FragmentManualCameraFOH && stage[0] == 0 && click(activity, R.id.imageView_capture)) {
                stage[0] = 1;
                return true;
            }
            // the user counts the vibrations and taps that number
            if (screen instanceof FragmentCameraFlashExecution && ((FragmentCameraFlashExecution) screen).isExecutionDone
                    && !answered[0]) {
                answered[0] = click(activity, NUMBERS[Integer.parseInt(((FragmentCameraFlashExecution) screen).inputFlashCount) - 1]);
                return answered[0];
            }
            // the user names the sounds played, in order
            if (screen instanceof FragmentAudioExecution && ((FragmentAudioExecution) screen).isExecutionDone
                    && !((FragmentAudioExecution) screen).inputSound.isEmpty() && SOUNDS.containsAll(((FragmentAudioExecution) screen).inputSound)
                    && ((FragmentAudioExecution) screen).userSelectedSound.isEmpty()) {
                List<String> played = ((FragmentAudioExecution) screen).inputSound;
                for (String sound : played.subList(0, Math.min(3, played.size())))
                    if (SOUNDS.contains(sound))
                        click(activity, NUMBERS[SOUNDS.indexOf(sound)]);
                return true;
            }
            // the back-of-device check cannot pass (its camera screen analyses no frames and
            // opens no result screen): the user skips it at once
            if (id == 2013 && activity instanceof SDKContainerActivity
                    && ((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.SHOW)
                return click(activity, R.id.textView_sdk_skip);
            // the user confirms what the test showed or played (Yes), then Next
            if (steps[0] % 10 == 2 && activity instanceof SDKContainerActivity
                    && ((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.CONFIRM)
                click(activity, R.id.button_sdk_action_left);
            // a test that waits for what this device cannot give: after a while the user moves on
            if (steps[0] <= 40 || steps[0] % 20 != 1)
                return false;
            View next = activity.findViewById(R.id.button_sdk_next);
            if (next != null && next.getVisibility() == View.VISIBLE && next.isEnabled())
                return next.performClick();
            return click(activity, R.id.button_sdk_next) || click(activity, R.id.textView_sdk_skip);
        };
        if (id == 7001)
            // assisted GPS is tested with the network's location only: the user turns GPS off
            shadowOf(run.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        if (id == 3013)
            // the phone has a magnetometer (the Hall test reads its uncalibrated values)
            shadowOf(run.app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
        if (id == 4013)
            // an SD card is in the phone: its external storage (Robolectric gives one) is removable and mounted
            for (File dir : run.app.getExternalFilesDirs(null)) {
                ShadowEnvironment.setExternalStorageRemovable(dir, true);
                ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
            }
        if (id == 10003) {
            // the background quick check runs only beside the tests of a BOH journey (mode 1);
            // alone, startTest refuses it (105). Here it runs beside the Wi-Fi test: that ends
            // first, so the quick check's waiting screen shows until its children are done. Its
            // result comes with the completed suite (nothing sends it through onNext)
            run.config.put("$.TestSuite.executionMode", 1);
            run.start(0, 10003, 1001);
            run.walkAll();
            assertTrue(run.containers.contains(Class.forName(provider.getIntent(id).getComponent().getClassName())));
            assertNotNull("suite of " + id, run.completed);
            Result background = run.completed.getResultList().stream().filter(r -> r.getTestId() == id).findFirst().orElse(null);
            assertNotNull("result of " + id, background);
            assertTrue("result of " + id, background.getReasonCode() != 116);
            return;
        }
        run.start(0, id);
        Activity container = run.next();
        assertNotNull("container of " + id, container);
        assertEquals(provider.getIntent(id).getComponent().getClassName(), container.getClass().getName());
        if (container instanceof SDKContainerActivity && !STRAIGHT_TO_RUN.contains(id) && new JsonUtil().isInstructionScreenON(container, ((SDKContainerActivity) container).testJson))
            assertEquals(SDKContainerActivity.TestExecution.SHOW, ((SDKContainerActivity) container).testExecution);
        run.walk(container);
        run.walkAll();
        if (id >= 2009 && id <= 2022 && id != 2013) {
            // a main-screen test is a child of the group screen (30001): it hands its result to
            // the screen that started it, not to the listener (2013, the back of the device, is
            // a test of its own: 30001 opens no such child)
            Intent back = shadowOf(container).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
            Result result = (Result) back.getSerializableExtra("execution_output");
            assertEquals(id, result.getTestId());
            return;
        }
        assertEquals("results of " + id, 1, run.results.size());
        assertEquals(id, run.results.get(0).getTestId());
    }
}
