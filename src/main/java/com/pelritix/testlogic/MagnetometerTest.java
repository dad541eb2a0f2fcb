/*
 * Checks the magnetometer by waiting for one reading that is non-zero on all three axes and then
 * reporting it. startTest asks AppUtils whether the feature is supported, and either registers
 * this listener for the default magnetic field sensor or reports state 10004 with reason 113. The
 * first qualifying onSensorChanged call stores the axis values in dataMap and reports state 10001.
 * testSate picks the receiver of the result: sUpdateBGListener when it is 1, otherwise
 * sUpdateUIListner. finishTest unregisters the sensor and sets isResultSent, after which further
 * reports are ignored.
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

import java.util.HashMap;

public class MagnetometerTest extends TestParent implements ITestBehaviour, SensorEventListener {
    public Context mContext;
    // for magnetometer sensor
    public SensorManager sensorManager;
    // for storing sensor values
    public HashMap<String, Object> dataMap = new HashMap<>();
    /**
     * Set by finishTest; guards every report so only the first outcome is delivered, even if more
     * sensor events arrive.
     */
    public boolean isResultSent = false;
    public final static String TAG = "MagnetometerTest";
    public long remainingSeconds;
    /**
     * Selects the result listener; it stays 0 for executeBehaviour runs, which report to the UI
     * listener.
     */
    public int testSate;

    public MagnetometerTest(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {
        setUpTest();

    }

    @Override
    public void terminateExecution() {
        finishTest();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", "finishTest");
    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void executeBehaviourBackground() {
        // 1 marks a background run, reported through the background listener
        testSate = 1;
        setUpTest();
    }

    private void setUpTest() {
        try {
            // The id is set on every run; it drives the feature check and appears in every result.
            mTestId = 3006;
            isResultSent = false;
            startTest();
        } catch (Exception e) {
            setError(e);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", "Exception" + e.getMessage());
        }
    }

    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
        if (checkSensorAvailable()) {
            initSensor();
        } else {
            setResult(10004, 113);
        }
    }

    private boolean checkSensorAvailable() {
        AppUtils appUtils = new AppUtils(mContext);
        // Support is decided by AppUtils for this test id, before any sensor is requested.
        return appUtils.isFeatureSupportedOnDevice(mContext, mTestId);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Magnetic field readings are in microtesla per axis; an event with fewer than three
            // values throws, and setError reports it.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Readings with any axis exactly 0 are skipped: (12.5, -3.1, 0) is ignored, while
            // (12.5, -3.1, 40.2) is stored and reported.
            if (x != 0 && y != 0 && z != 0) {
                dataMap.put("X-axis", x);
                dataMap.put("Y-axis", y);
                dataMap.put("Z-axis", z);
                setResult(10001);
            }
        } catch (Exception e) {
            setError(e);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "Exception" + e.getMessage());
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Both branches build the same result with dataMap as data; only the receiving listener
     * differs.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (!isResultSent) {
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(dataMap);
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }

            } else {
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
    }

    /**
     * Works like setResult(int) but adds a reason code and attaches no sensor data.
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reason);
        if (!isResultSent) {
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }

            } else {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    /**
     * Reports the exception with state 2 and reason 118 to the listener chosen by testSate.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + e.getMessage());
        if (!isResultSent) {
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(e);
                result.setTestResult(2);
                result.setReasonCode(118);
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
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
    }

    /**
     * Nulling sensorManager makes a second call do nothing.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "deinitSensor ", "unregisterListener");
        }
    }

    /**
     * If the device has no default magnetic field sensor, no listener is registered and no result
     * is sent from here.
     */
    private void initSensor() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", "");
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    /**
     * The sensor is unregistered before isResultSent is set; an exception from deinitSensor is
     * caught and leaves isResultSent false.
     */
    private void finishTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest", "");
        try {
            deinitSensor();
            isResultSent = true;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "Exception" + e.getMessage());
            e.printStackTrace();
        }
    }
}
