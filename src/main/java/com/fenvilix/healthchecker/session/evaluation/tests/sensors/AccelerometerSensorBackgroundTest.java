/*
 * Passes the accelerometer test when the default accelerometer delivers any reading within 10
 * seconds, and fails it otherwise. runTest registers a listener and posts a timeout on the main
 * looper; both share one TestResult, so the timeout reads its state to learn whether the listener
 * already reported.
 */
package com.fenvilix.healthchecker.session.evaluation.tests.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.IBackgroundTestItem;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;

public class AccelerometerSensorBackgroundTest implements IBackgroundTestItem {

    private final Context context;

    public AccelerometerSensorBackgroundTest(Context context) {
        this.context = context;
    }

    @Override
    public String getDisplayName() {
        return TestResultType.DEVICE_ACCELEROMETER.getDisplayLabel(this.context);
    }

    @Override
    public TestResultType getResultType() {
        return TestResultType.DEVICE_ACCELEROMETER;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void runTest() {
        SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

        TestResult result = new TestResult(TestResultType.DEVICE_ACCELEROMETER);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The first event sets PASSED, sends it and unregisters the listener, so later events are
        // not delivered and the pass is reported once.
        SensorEventListener eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                result.setState("PASSED");
                TestResultBus.onTestResult(result);

                sensorManager.unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // SENSOR_DELAY_GAME requests a fast delivery rate; a single event is enough to pass.
        sensorManager.registerListener(eventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        // Fail the test if no sensor event arrived within 10 seconds
        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            // Acts only when the listener has not set PASSED: the listener is removed first so no
            // late event can send a second result, then FAILED is reported. 10000 ms is 10
            // seconds.
            if (!result.getState().equalsIgnoreCase("PASSED")) {
                sensorManager.unregisterListener(eventListener);
                result.setState("FAILED");

                TestResultBus.onTestResult(result);
            }

        }, 10000);
    }
}
