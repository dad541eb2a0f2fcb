/*
 * Checks that the light sensor reports changing values, under test id 3004. If the device supports
 * the test, initSensor registers this object as a listener for the default light sensor. Each
 * event stores its first value truncated to an int, and once any stored reading differs from the
 * first, the test passes with result 10001 and the readings as data. Every result path calls
 * finishTest first, which unregisters the listener, clears sensorManager and sets isResultSent, so
 * later events and result calls send nothing further.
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

import java.util.ArrayList;
import java.util.List;

public class LightSensorTest extends TestParent implements ITestBehaviour, SensorEventListener {
    public static final String TAG = "LightSensorTest";
    public Context mContext;
    // Sensor
    public SensorManager sensorManager;
    /**
     * Set once a differing reading is seen, and while it is true onSensorChanged ignores all
     * events.
     */
    public boolean isLightSensorWorking;
    public long remainingSeconds;
    /**
     * Readings as whole numbers in arrival order. Index 0 is the baseline that every later reading
     * is compared with, and the list is sent as the data of a passing result.
     */
    public ArrayList<Integer> testingSensor;
    /**
     * Set only by finishTest, and each setResult and setError does nothing once it is true.
     */
    public boolean isResultSent = false;

    public LightSensorTest(Context context) {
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
    public void pauseExecution() {

    }

    @Override
    public void terminateExecution() {
        finishTest();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", "finishTest");
    }

    /* Performing Test */
    private void setUpTest() {
        // Any exception from the checks or the sensor setup, such as a null SensorManager, is
        // caught here and reported through setError.
        try {
            mTestId = 3004;
            // Reset so a repeated run on the same instance can report again after an earlier
            // finishTest.
            isResultSent = false;
            startTest();
        } catch (Exception ex) {
            setError(ex);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", "Exception" + ex.getMessage());
        }
    }

    //check available Sensor
    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
        boolean isSensorAvailable = new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, mTestId);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "isSensorAvailable " + isSensorAvailable);
        if (isSensorAvailable) {
            initSensor();
        } else {
            // No support for the test id gives result 10004 with reason 113, and no listener is
            // registered.
            setResult(10004, 113);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (!isLightSensorWorking) {
                if (testingSensor == null) {
                    testingSensor = new ArrayList<>();
                }
                if (event != null) {
                    if (event.values != null) {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event.values.length() " + event.values.length);

                        // Only values[0] is used, which for a light sensor is the illuminance in
                        // lux. The int cast truncates, so 12.7 and 12.3 both store 12 and count as
                        // unchanged.
                        testingSensor.add((int) event.values[0]);
                        if (sensorManager != null) {
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "testingSensor.size() " + testingSensor.size());
                            // Example: readings 12, 12, 40 give no pass on the second event; on
                            // the third, index 2 differs from index 0 and the test passes.
                            if (testingSensor.size() >= 2) {
                                for (int i = 0; i < testingSensor.size(); i++) {
                                    // The isResultSent check stops the loop from reporting twice.
                                    // setResult calls finishTest, which sets the flag, so later
                                    // differing indexes are skipped.
                                    if (testingSensor.get(0).intValue() != testingSensor.get(i).intValue() && !isResultSent) {
                                        isLightSensorWorking = true;
                                        setResult(10001);
                                    }
                                }
                            }
                        } else {
                            // Reached for an event delivered after deinitSensor cleared
                            // sensorManager, where the reading is stored but not compared.
                            isLightSensorWorking = false;
                        }
                    } else {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event.values is null");
                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event is null");
                }
            }
        } catch (Exception e) {
            setError(e);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "Excp " + e.getMessage());
        }
    }

    /**
     * A passing result carries the readings list as data, and finishTest runs first so the sensor
     * listener is removed before sUpdateUIListner is told.
     */
    private void setResult(int result) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + result);
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(result);
            mResult.setData(testingSensor);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    private void setResult(int result, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + result + " Reason " + reasonCode);
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(result);
            mResult.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    /**
     * Reports result 2 with reason 118 and the exception attached, behind the same one-shot guard
     * as setResult.
     */
    private void setError(Exception ex) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", "error message " + ex.getMessage());
        if (!isResultSent) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setException(ex);
            mResult.setTestResult(2);
            mResult.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void deinitSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Cleared so a second call does nothing and onSensorChanged can tell that the listener
            // was removed.
            sensorManager = null;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "deinitSensor ", "unregisterListener");
        }
    }

    private void initSensor() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", "");
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Get light sensor sensor
        Sensor mLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // With no light sensor nothing is registered here and the full sensor list is only logged.
        if (mLightSensor != null) {
            // Registering listener and start the test.
            sensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            // A fresh list and flag for each registration, so readings from an earlier run are not
            // compared with new ones.
            testingSensor = new ArrayList<>();
            isLightSensorWorking = false;
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", " mLightSensor is null");

            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (deviceSensors != null) {
                // using for loop
                for (int i = 0; i < deviceSensors.size(); i++) {
                    Sensor sensor = deviceSensors.get(i);
                    if (sensor != null) {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", " sensor.toString " + sensor.toString());
                    }
                }
            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initSensor ", " type all sensor list is null");
            }
        }
    }

    /* Test Closing */
    private void finishTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "");
        try {
            deinitSensor();
            // Set after unregistering. If deinitSensor throws, the flag stays false and a result
            // can still be sent.
            isResultSent = true;
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "deinitSensor" + ex.getMessage());
        }
    }
}
