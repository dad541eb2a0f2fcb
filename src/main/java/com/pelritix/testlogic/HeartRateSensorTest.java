/*
 * Checks that a heart-rate sensor delivers a plausible reading. Once the feature check passes, it
 * listens to the default heart-rate sensor and reports a pass, with the reading, on the first
 * value above 40. finishTest sets isResultSent before any report goes out and removes the
 * listener, so each run sends at most one result. An unsupported feature reports 10004 with reason
 * 113, and an exception reports 2 with reason 118.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

public class HeartRateSensorTest extends TestParent implements ITestBehaviour, SensorEventListener {

    public Context mContext;

    public static final String TAG = "HeartRateSensorTest";
    public SensorManager sensorManager;
    /**
     * Last heart-rate value, truncated to int; it is sent as the result data on a pass.
     */
    public int reading = 0;
    /**
     * Cleared by setUpTest at the start of each run and set by finishTest.
     */
    public boolean isResultSent = false;

    public HeartRateSensorTest(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    @Override
    public void pauseExecution() {

    }

    private void setUpTest() {
        mTestId = 3014;
        isResultSent = false;
        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            if (checkSensorAvailable()) {
                initSensor();
            } else {
                setResult(10004, 113);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Support is looked up by mTestId, so setUpTest must set the id before startTest runs.
     */
    private boolean checkSensorAvailable() {
        return new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, mTestId);
    }

    private void initSensor() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // The listener stays registered until finishTest calls deinitSensor, so readings of 40 or
        // less keep it listening until terminateExecution.
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        sensorManager
                .registerListener(this, pressureSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Nulls the manager, so repeated finishTest calls skip the unregister.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * For example, a reading of 72.6 is stored as 72 and sent as data with 10001.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(reading);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reason);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            result.setData(null);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + e.getMessage());
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void finishTest() {
        try {
            // Set first, so any report raised after this point is dropped, even if unregistering
            // throws.
            isResultSent = true;
            deinitSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event != null) {
                if (event.sensor.getType() == Sensor.TYPE_HEART_RATE) {
                    // The cast truncates, so 40.9 becomes 40 and fails the > 40 test; such values
                    // are ignored and listening continues.
                    reading = (int) event.values[0];
                    if (reading > 40 && !isResultSent) {
                        setResult(10001);
                    }
                }
            } else {
                Log.i(TAG, "onSensorChanged event is null");
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
