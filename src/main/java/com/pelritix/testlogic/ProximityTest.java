/*
 * Passes when the proximity sensor reports any reading closer than its maximum range. setUpTest
 * and startTest check feature support, then initSensor registers this object as the listener and
 * acquires a ProximityManager. onSensorChanged records the distance and range, vibrates and
 * reports the result. Every result path goes through a one-shot guard on isResultSent and first
 * calls finishTest, which clears isTestStarted and releases the sensor, so later readings are
 * ignored.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.ProximityManager;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

public class ProximityTest extends TestParent implements ITestBehaviour, SensorEventListener {
    public static final String TAG = "ProximityTest";
    public Context mContext;

    public ProximityManager mProximityManager;
    public SensorManager sensorManager;
    /**
     * Filled by onSensorChanged and sent with every non-error result; nothing here clears it
     * between runs.
     */
    public HashMap<String, Float> dataMap = new HashMap<>();
    public double maxSensorValue;
    public double minSensorValue = 3;
    public boolean isResultSent = false;
    public boolean firstTime = true;
    public float firstValue = 0.0F;

    /**
     * Holds 1 while waiting for a reading; finishTest resets it to 0 so late events are not
     * reported.
     */
    public int isTestStarted;

    public ProximityTest(Context context) {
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
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", "");
    }

    @Override
    public void pauseExecution() {

    }

    private void setUpTest() {
        mTestId = 3002;
        isResultSent = false;
        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            boolean isSensorAvailable = checkSensorAvailable();
            if (isSensorAvailable) {
                isTestStarted = 1;
                initSensor();
            } else {
                setResult(10004, 113);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    private boolean checkSensorAvailable() {
        return new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, mTestId);
    }

    /**
     * The max range is stored and the ProximityManager acquired only when a default proximity
     * sensor exists. Without one, maxSensorValue keeps its previous value, which is 0 on a first
     * run.
     */
    private void initSensor() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", "");
        mProximityManager = new ProximityManager(mContext);
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        if (proximitySensor != null) {
            maxSensorValue = proximitySensor.getMaximumRange();
            mProximityManager.acquire();
        }

    }

    /**
     * Guarded by sensorManager, which it sets to null, so a second call only resets the count.
     */
    private void deinitSensor() {
        if (sensorManager != null) {

            mProximityManager.release();
            sensorManager.unregisterListener(this);
            sensorManager = null;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "deinitSensor ", "unregisterListener");
        }
        proximityValueCount = 0;
    }

    public int proximityValueCount = 0;

    /**
     * A reading below the sensor's maximum range counts as near, and one near reading is enough to
     * pass. Example: with range 5.0, a reading of 0.0 gives count 1, so Distance 0.0 and Sensor
     * Value 5.0 are stored, the phone vibrates for 500 ms and state 10001 is sent; a reading of
     * 5.0 adds nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null) {
            float distance = event.values[0];
            if (distance < event.sensor.getMaximumRange()) {
                proximityValueCount++;
            }
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "proximityValueCount " + proximityValueCount);
            if (isTestStarted == 1 && proximityValueCount >= 1) {
                dataMap.put("Distance", distance);
                dataMap.put("Sensor Value", ((float) maxSensorValue));
                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(500);
                }
                setResult(10001);
                proximityValueCount = 0;
            }
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event is null");

        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Pass path: sends the state together with dataMap and no reason code.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + proximityValueCount);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(dataMap);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Used only for the unsupported case, sending 10004 with reason 113.
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason " + reason);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            result.setData(dataMap);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports state 2 with reason 118 and the exception, without dataMap.
     */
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

    /**
     * Sets isResultSent before teardown, so a throwing deinitSensor cannot let a second result
     * through.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "");
            isResultSent = true;
            isTestStarted = 0;
            deinitSensor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
