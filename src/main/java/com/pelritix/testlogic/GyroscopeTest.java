/*
 * Checks the gyroscope by registering a sensor listener and passing test 3005 on the first reading
 * whose three axis values are not all zero. executeBehaviour reports to sUpdateUIListner, while
 * executeBehaviourBackground sets testSate to 1 so every result goes to sUpdateBGListener instead.
 * setUpTest obtains the sensor and runs the device feature check before startTest registers the
 * listener. Every result path calls finishTest, which sets isResultSent and unregisters the
 * listener, so later sensor events send nothing.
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

/**
 * @hide
 */
public class GyroscopeTest extends TestParent implements ITestBehaviour, SensorEventListener {

    public static final String TAG = "GyroscopeTest";
    public Context mContext;
    public SensorManager sensorManager;
    public Sensor gyroscopeSensor;
    public Result result;

    /**
     * 1 routes results to the background listener; any other value, including the default 0,
     * routes them to the UI listener.
     */
    public int testSate;
    public float axisX; // axis x
    public float axisY; // axis y
    public float axisZ; // axis z

    /**
     * Set on the first event that has values, even all-zero ones, and sent as the last data
     * element.
     */
    public boolean isGyroscopeSensorWorking = false;

    /**
     * Cleared by startTest and set by finishTest; every result method checks it first.
     */
    public boolean isResultSent = false;

    /**
     * @param context
     * @hide
     */
    public GyroscopeTest(Context context) {
        this.mContext = context;
    }

    /**
     *
     * @hide
     */
    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour ", "");
        setUpTest();
    }

    /**
     * @hide
     */
    @Override
    public void terminateExecution() {
        finishTest();
    }

    /**
     * @hide
     */
    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground ", "");
        // Set before setUpTest, since even the unsupported-feature result in setUpTest is routed
        // by testSate.
        testSate = 1;
        setUpTest();
    }

    @Override
    public void pauseExecution() {}


    private void setUpTest() {
        // Set before checkSensorAvailability, which passes mTestId to the feature lookup.
        mTestId = 3005;
        // get gyroscope sensor
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {

            gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        boolean result = checkSensorAvailability();
        // If the feature is not supported, the test ends as 10004 with reason 113 and no listener
        // is registered.
        if (result)
            startTest();
        else
        setResult(10004, 113);

    }

    public boolean checkSensorAvailability(){
        return new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, mTestId);
    }


    /**
     * Start sensor check
     */
    private void startTest() {
        try {

            // Cleared so a run can report again after an earlier finishTest. finishTest also nulls
            // sensorManager, so a restart needs setUpTest to fetch it again.
            isResultSent = false;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            if (sensorManager != null) {
                // Readings then arrive at SENSOR_DELAY_NORMAL through onSensorChanged.
                sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception excp) {
            setError(excp);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "Exception" + excp.getMessage());

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "");
            if (event != null) {
                if (event.values != null) {
                    isGyroscopeSensorWorking = true;
                    axisX = event.values[0];
                    axisY = event.values[1];
                    axisZ = event.values[2];
                    // Any nonzero axis passes, for example (0, 0, 0.02) reports 10001, while an
                    // all-zero reading keeps the listener waiting for the next event. The
                    // isResultSent check stops events queued before unregistering from reporting
                    // again.
                    if (!(axisX == 0 && axisY == 0 && axisZ == 0) && !isResultSent) {
                        setResult(10001);
                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event is value is null");
                }

            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event is null");
            }
        } catch (Exception e) {
            setError(e);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "excp " + e.getMessage());
        }
    }

    /**
     * Set test completion result
     *
     * @param testResultState the test result state
     */
    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (!isResultSent) {
            if (testSate == 1) {
                // Data holds the x, y and z values of the passing event and the working flag, in
                // that order.
                Object[] data = new Object[4];

                data[0] = axisX;
                data[1] = axisY;
                data[2] = axisZ;
                data[3] = isGyroscopeSensorWorking ;
                // finishTest runs before the listener is called, so the sensor is already
                // unregistered when onComplete runs.
                finishTest();

                result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(data);
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {
                Object[] data = new Object[4];

                data[0] = axisX;
                data[1] = axisY;
                data[2] = axisZ;
                data[3] = isGyroscopeSensorWorking ;

                finishTest();
                result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(data);
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * @param testResultState the test final state passed or failed
     * @param reason          reason for test passed or failed
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + testResultState + " Reason " + reason);
        if (!isResultSent) {
            if (testSate == 1) {
                finishTest();
                result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {
                finishTest();
                result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Set error message
     *
     * @param exception
     */
    public void setError(Exception exception) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", "error message " + exception.getMessage());
        if (!isResultSent) {
            //cancel test execution
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(exception);
                // Exceptions report result 2 with reason 118 on whichever listener testSate
                // selects.
                result.setTestResult(2);
                result.setReasonCode(118);
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(exception);
                result.setTestResult(2);
                result.setReasonCode(118);
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "");

            isResultSent = true;
            // stop listening to the sensor
            if (sensorManager != null) {
                // Unregistering stops further onSensorChanged calls; nulling sensorManager means
                // startTest will not register again unless setUpTest runs first.
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
