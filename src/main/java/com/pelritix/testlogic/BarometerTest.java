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

/**
 * Test logic for Barometer test "3007" implementation of "ITestBehaviour" interface
 *
 * Fragment will invoke the object of this class depending on execution behaviour(fore/background)
 */
public class BarometerTest extends TestParent implements ITestBehaviour, SensorEventListener {

    public static final String TAG = "BarometerTest";
    public Context mContext;
    public HashMap<String, Object> dataMap = new HashMap<>();
    public SensorManager sensorManager;
    public Sensor baroSensor;

    public boolean isResultSent = false;

    // time remaining to complete the test
    public long remainingSeconds; // secs

    // test id
    public int mTestId;

    // FORE Or BG execution
    public int testSate;

    // BASIC MEASURES PRESSURE
    public float highestPressure = 1085.00f;
    /**
     * Readings outside lowestPressure..highestPressure (hPa, the sensor's unit) fail with
     * 10002/3701 without running the formula. This range also keeps the derived altitude far below
     * Tb/-Lb ≈ 44,331 m, where the formula's denominator reaches zero.
     */
    public float lowestPressure = 870.00f;

    // LAPSE RATE (K/m)
    public double Lb = -0.0065;
    // TEMPERATURE AT EARTH SURFACE (15°C + 273,15 K)
    public double Tb = 288.15;
    // ALTITUDE AT EARTH SURFACE (M)
    public float hb = 0.0f;
    // PRESSURE AT EARTH SURFACE (PA; 1 PSI = 6894,76 PA)
    public double Pb = 101325.00;
    // GRAVITATIONAL ACCELERATION (9,80665 M/S²)
    public double g0 = 9.80665;

    // set tolerance value
    public double tolerance = 3;
    /**
     * Holds Pa right after calculatePressureByFormula returns, and hPa once onSensorChanged
     * divides it by 100. Read it only after that division.
     */
    public double calPressureValue;


    public BarometerTest(Context context) {
        this.mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviour ","");
        setUpTest();
    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void terminateExecution() {
        // finishTest unregisters the listener and sets isResultSent, so any reading still queued
        // after termination reports nothing.
        finishTest();
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"terminateExecution ","finishTest");
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviourBackground ","");
        // Routes every later result to sUpdateBGListener instead of sUpdateUIListner.
        testSate = 1;
        setUpTest();
    }


    /**
     * setUpTest test
     */
    private void setUpTest() {
        // mTestId must be set before startTest because checkSensorAvailable looks the feature up
        // by it. isResultSent is cleared so a re-run of this object can report again.
        try {
            //set testId
            mTestId = 3007;
            isResultSent = false;
            // start test
            startTest();

        } catch (Exception e) {
            //set error
            setError(e);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", "excp " + e.getMessage());
        }
    }

    /**
     * Start Test
     */
    private void startTest() {

        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startTest ","");
        //check for availibility
        if (checkSensorAvailable()) {
            // Once registered, results come only from onSensorChanged. An unsupported feature
            // reports 10004/113 straight away.
            initSensor();
        } else {
            //Set result
            setResult(10004, 113);
        }
    }


    /**
     * Method to check if sensor available
     *
     * @return true/false
     */
    public final boolean checkSensorAvailable() {

        return  new AppUtils(mContext).isFeatureSupportedOnDevice(mContext,mTestId);

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {

            if (sensorEvent != null) {

                if (sensorEvent.values != null) {

                    // The raw reading goes into dataMap before validation. Only the one-argument
                    // setResult attaches dataMap, so it travels with a pass only.
                    float barometerValue =  sensorEvent.values[0];
                    dataMap.put("Barometer sensor value", barometerValue);
                    if (isValidPressure(barometerValue)) {
                        // Round trip: getAltitude turns the reading into metres against 1013.25
                        // hPa, then the barometric formula turns that altitude back into Pa.
                        // Example: a reading of 1013.25 gives altitude 0, fraction 1 and 101325
                        // Pa.
                        double pSeaLevel = calculatePressureByFormula(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, barometerValue));
                        // Divide after the call: calculatePressureByFormula leaves
                        // calPressureValue in Pa, and the comparison below needs hPa.
                        calPressureValue = pSeaLevel/100.0;

                        // Passes only within ±tolerance (3 hPa) of the recomputed value, e.g. a
                        // recomputed 1013.25 accepts 1010.25..1016.25. The first event decides,
                        // since either setResult ends the test.
                        if (((calPressureValue - tolerance) <= barometerValue) & (barometerValue <= (calPressureValue + tolerance))) {
                            setResult(10001);
                        } else {
                            setResult(10002, 3701);
                        }

                    } else {
                        setResult(10002, 3701);
                    }

                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSensorChanged ", "event values are null");
                }


            } else {
                LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"onSensorChanged ","event is null");
            }
        } catch (Exception e) {
            // Reports result 2 with reason 118 and stops the sensor.
            setError(e);
        }
    }


    /**
     * Set Test result (PASS/FAIL)
     *
     * @param testResultState possible values PASSED FAILED
     */
    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + testResultState);

        // The test reports once: finishTest sets isResultSent and unregisters before the result
        // goes out, so readings already queued are ignored.
        if (!isResultSent) {

            if (testSate == 1) {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(dataMap);
                //trigger complete for BG test
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(dataMap);
                //trigger complete for FORE test
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }


    /**
     * Set Test result (PASS/FAIL) with reason code
     *
     * @param testResultState possible values PASSED FAILED
     * @param reasonCode      failure reason code
     */
    private void setResult(int testResultState, int reasonCode) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + testResultState + " Reason " + reasonCode);

        // Unlike the one-argument form, this result carries a reason code and no dataMap.
        if (!isResultSent) {

            if (testSate == 1) {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reasonCode);
                //trigger complete for BG test
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reasonCode);
                //trigger complete for FORE test
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }


    /**
     * Set error
     *
     * @param e Exception
     */
    private void setError(Exception e) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + e.getMessage());
        if (!isResultSent) {
            if (testSate == 1) {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(e);
                result.setTestResult(2);
                result.setReasonCode(118);
                //trigger complete for BG test
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                //on completion finish test UI
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(e);
                result.setTestResult(2);
                result.setReasonCode(118);
                //trigger complete for FORE test
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }

        }
    }


    /**
     * DeInit Sensor
     */
    private void deinitSensor() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"deinitSensor ","");
        // Nulling sensorManager makes a repeated call, such as terminateExecution after a result,
        // a no-op.
        if(sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"deinitSensor ","unregisterListener");
        }
    }

    /**
     * Init Sensor
     */
    public final void initSensor() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"initSensor","");
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        baroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
       // The listener is registered only when a default pressure sensor exists.
       if(baroSensor != null) {
           sensorManager.registerListener(this, baroSensor, SensorManager.SENSOR_DELAY_NORMAL);
       }

    }

    /**
     * Finish test
     */
    private void finishTest() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"finishTest ","");
        try {
            deinitSensor();
            isResultSent = true;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"finishTest ","Exception" + e.getMessage());
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The pressure formula / barometric formula describes how pressure changes with altitude.
     * Altitude and pressure both have opposite relationship with each other because the air
     * whiich has more weight is pushed in close to the earth surface and the air which has less
     * weight is pushed towards the top.
     * <p>
     * pressure = Pb * ( Tb / (Tb + Lb * (altitude - hb)) )
     * ** exp **
     *
     * @param altitude altitude in metre
     * @return pressure in pascal
     */

    public final double calculatePressureByFormula(float altitude) {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"calculatePressureByFormula",""+altitude);

        double exp = calculateExponential();

        double diff = altitude - hb;
        // Tb + Lb*(altitude - hb) stays positive below about 44,331 m. At 1000 m it gives 288.15 -
        // 6.5 = 281.65 K.
        double makeFraction = (Lb * diff) + Tb;
        double fraction = Tb / makeFraction;

        // Example at 1000 m: (288.15/281.65)^-5.2559 ≈ 0.8870, so about 89,874 Pa.
        double pw = Pb * Math.pow(fraction , exp);

        calPressureValue = pw;
        return pw;
    }

    /**
     * Utility method to calculate "exp"
     *
     * @return exponent of the barometric formula
     */
    public final double calculateExponential() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"initSensor","");
        // gravity * molar weight of dry air
        double gravity_molar_weight = g0 * 0.0289644;

        // lapse Rate * gas_constant
        double lapserate_gas_constant = Lb * 8.31432;

        // g0*M/(Lb*R) = 0.28404 / -0.05404 ≈ -5.2559. It is negative because Lb is negative, so
        // pressure falls as altitude rises.
        return (gravity_molar_weight / lapserate_gas_constant);
    }
    /**
     * Is pressure value valid?
     *
     * @param p realtime pressure value.
     * @return true/false based on value it return a boolean
     * output as "true" if is valid and "false" if not
     */
    public final boolean isValidPressure(float p) {

        // Both bounds are inclusive. NaN fails both comparisons and so counts as invalid.
        return p <= highestPressure && p >= lowestPressure;
    }
}
