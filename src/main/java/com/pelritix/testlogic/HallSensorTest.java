/*
 * Detects a cover or lid closing over the device by combining system broadcasts with readings from
 * the uncalibrated magnetometer, and reports one result to the shared UI listener.
 * executeBehaviour sets the test id, scans input devices for a switch-only source, registers the
 * magnetometer listener and a broadcast receiver, and then marks the test started. onSensorChanged
 * tracks the strongest and weakest field magnitude since the last reset. The receiver resets these
 * on screen-on, and on a later screen-off passes when their spread reaches the threshold, while
 * cover-state, lid-switch and cover-reason broadcasts pass directly. Every result path calls
 * finishTest first, which sets isResultSent and unregisters both listeners.
 */
package com.pelritix.testlogic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;

import androidx.core.content.ContextCompat;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.util.BMSPermissionUtils;

public class HallSensorTest extends TestParent implements ITestBehaviour, SensorEventListener {

    public static final String TAG = "HallSensorTest";

    /**
     * Broadcast actions the receiver subscribes to, plus the key of the integer state extra
     * carried by the cover event.
     */
    public static String LID_SWITCH = "android.intent.action.LID_SWITCH";
    public static String LGE_ACCESSORY_COVER_EVENT = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";
    public static String LGE_ACCESSORY_COVER_STATE = "com.lge.intent.extra.ACCESSORY_COVER_STATE";

    /**
     * Key of the integer extra on the lid switch broadcast: 0 passes the test, 1 only records that
     * a sensor exists.
     */
    public static String LID_OPEN_EXTRA = "lidOpen";

    /**
     * Compared with == against getSources, so a device that reports any other source bit as well
     * is not counted.
     */
    public static int AINPUT_SOURCE_SWITCH = 0x80000000;
    public Context mContext;
    public SensorManager sensorManager;
    public boolean hallSensorExist = false;
    public boolean isDreaming = false;
    public boolean isResultSent = false;
    public int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Stays 0 until both setup steps in startTest return, and most receiver branches ignore events
     * while it is 0.
     */
    public int isTestStarted = 0;
    public static long COUNTER_TIME = 30000L;
    public long remainingSeconds;
    /**
     * Compared with the spread between the largest and smallest field magnitude, in the sensor's
     * own units.
     */
    public static int MAGNET_DETECTED_THRESHOLD = 50;
    /**
     * A value of -1 means no reading since the last resetValues.
     */
    public double maximumMagneticValue;
    public double minimumMagneticValue;
    /**
     * Set true by resetValues and cleared when a dialog close reason names lock, recentapps or
     * home, so a screen-off caused by those is not counted.
     */
    public boolean noButtonEventDetected;

    /**
     * Keeps deinitSensor from unregistering the receiver twice.
     */
    public boolean isReceiverRegister = false;

    public HallSensorTest(Context context) {
        mContext = context;
    }


    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    /**
     * Left empty, so pausing or backgrounding leaves the listeners registered.
     */
    @Override
    public void pauseExecution() {

    }

    @Override
    public void executeBehaviourBackground() {

    }


    private void setUpTest() {
        // Set before starting so an error during setup still reports this test id.
        mTestId = 3013;
        // Cleared so a rerun can report again after an earlier finishTest.
        isResultSent = false;
        startTest();

    }


    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext,
                4,
                TAG,
                "startTest "
                    , "");

            if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                detectHallSensor();
                initSensor();
                // Set only after both calls return; if either throws, setError reports failure
                // while this is still 0.
                isTestStarted = 1;
            } else {
                detectHallSensor();
                initSensor();
                isTestStarted = 1;
            }

        } catch (Exception exp) {
            setError(exp);
        }
    }

    @SuppressLint("NewApi")
    public void detectHallSensor() {
        try {
            // Any exception during the scan is swallowed, leaving hallSensorExist as it was.
            InputManager im = (InputManager) mContext.getSystemService(Context.INPUT_SERVICE);
            if (im != null) {
                int[] ids = im.getInputDeviceIds();
                for (int id : ids) {
                    InputDevice dev = im.getInputDevice(id);

                    // a switch-only input device that is not a headset is taken as a hall sensor
                    if ((dev.getSources() == AINPUT_SOURCE_SWITCH) && (!dev.getName().contains("Headset"))) {
                        hallSensorExist = true;
                    }
                }
            }

        } catch (Exception exp) {
        }
    }


    private void initSensor() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {

            // If no such sensor exists, no readings arrive, the spread stays 0 and the screen-off
            // path cannot pass.
            Sensor magnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            if (magnet != null) {
                // A delay of 0 asks for the fastest rate.
                sensorManager.registerListener(this, magnet, 0);
            }

        }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        screenFilter.addAction(LGE_ACCESSORY_COVER_EVENT);

        screenFilter.addAction(LID_SWITCH);

        // Dream actions are added from API 17; isDreaming then blocks screen-offs caused by a
        // daydream.
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            screenFilter.addAction(Intent.ACTION_DREAMING_STOPPED);

        }
        isReceiverRegister = true;

        // Uses the not-exported flag when the permission utility requires it, otherwise a plain
        // registration.
        if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(mContext))
        ContextCompat.registerReceiver(mContext, hallSensor, screenFilter,
                                       ContextCompat.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(hallSensor, screenFilter);
    }

    /**
     * All cleanup is nested under the sensorManager check, and setting it to null makes a second
     * call do nothing.
     */
    private void deinitSensor() {
        if (sensorManager != null) {
            if (isReceiverRegister) {
                isReceiverRegister = false;
                if (mContext != null) {
                    mContext.unregisterReceiver(hallSensor);
                }
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            sensorManager = null;
        }
    }

    public BroadcastReceiver hallSensor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.i(TAG, "Broadcast receiver : action " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    // The dialog close reason decides between a pass and a button press.
                    String reason = intent.getStringExtra("reason");
                    if (reason == null) {
                        break;
                    }
                    // "cover" is matched case-insensitively, while lock, recentapps and home are
                    // matched case-sensitively.
                    if (isTestStarted != 0 && reason.toLowerCase().contains("cover")) {
                        setUpResult(10001);
                    } else if (reason.contains("lock") || reason.contains("recentapps") || reason.contains("home")) {
                        noButtonEventDetected = false;
                    }

                    break;

                case Intent.ACTION_DREAMING_STARTED:
                    isDreaming = true;
                    break;
                case Intent.ACTION_DREAMING_STOPPED:
                    isDreaming = false;
                    break;
                case Intent.ACTION_SCREEN_OFF:

                    // screen went off without a button press while the magnetic field changed
                    if (isTestStarted != 0 && !isDreaming && noButtonEventDetected) {
                        // A spread of at least the threshold passes; for readings 40, 95 and 60 the spread is 55.
                        if (isMagnetPresented() >= MAGNET_DETECTED_THRESHOLD) {
                            // Passing here ends the test, because setUpResult calls finishTest.
                            setUpResult(10001);
                        }

                    }
                    break;
                case Intent.ACTION_SCREEN_ON:

                    // Screen-on sets a new baseline: readings from now until the next screen-off
                    // form the spread checked there.
                    if (isTestStarted != 0) {
                        resetValues();

                    }
                    break;

                default:
                    // Receiving this action alone marks a sensor as present, and any nonzero cover
                    // state passes a started test.
                    if (action.equalsIgnoreCase(LGE_ACCESSORY_COVER_EVENT)) {
                        Bundle mainBundle = intent.getExtras();

                        if (!hallSensorExist) {
                            hallSensorExist = true;
                        }
                        if (mainBundle != null) {
                            Object extraObical = mainBundle.get(LGE_ACCESSORY_COVER_STATE);
                            if (extraObical != null) {
                                int coverState = ((Integer) extraObical).intValue();

                                if (isTestStarted != 0 && coverState != 0) {
                                    setUpResult(10001);

                                }
                            }
                        }
                    } else if (action.equals(LID_SWITCH)) {

                        Bundle eventExtras = intent.getExtras();
                        if (eventExtras != null) {
                            Object extraData = eventExtras.get(LID_OPEN_EXTRA);
                            // Stays -1 when the extra is missing, which matches neither branch.
                            int state = -1;
                            if (extraData != null) {
                                state = ((Integer) extraData).intValue();

                                // A lid value of 0 passes only while the test is started; a value
                                // of 1 records the sensor whatever the test state.
                                if (isTestStarted != 0 && state == 0) {
                                    setUpResult(10001);

                                } else if (state == 1) {
                                    hallSensorExist = true;
                                }
                            } else {
                                for (String key : eventExtras.keySet()) {
                                }
                            }
                        }
                    }

                    break;
            }
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Magnitude of the field vector; for example x 3, y 4 and z 12 give 13.
            double totalStrength = Math.sqrt((x * x + y * y + z * z));
            // The -1 left by resetValues makes the first reading set both the maximum and the
            // minimum.
            if (maximumMagneticValue < 0 || totalStrength > maximumMagneticValue) {
                maximumMagneticValue = totalStrength;
            }
            if (minimumMagneticValue < 0 || totalStrength < minimumMagneticValue) {
                minimumMagneticValue = totalStrength;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A bad event reports an error result and ends the test.
            setError(e);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }



    /**
     * Logs every call, but sends a result only once; finishTest runs before onComplete, so the
     * listeners are already removed and isResultSent is already set when the UI is told.
     */
    private void setUpResult(int resultCode) {
        LoggerSDK.getInstance().log(mContext,
            4,
            TAG,
            "testResultState "
                , "testResultState " + resultCode);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(resultCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Same flow as the one-argument form, but also attaches a reason code to the result.
     */
    private void setUpResult(int resultCode, int reason) {
        LoggerSDK.getInstance().log(mContext,
            4,
            TAG,
            "testResultState "
                , "testResultState " + resultCode + " reason" + reason);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(resultCode);
            result.setReasonCode(reason);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports a failure with code 2 and reason 118 and attaches the exception, unless a result was
     * already sent.
     */
    private void setError(Exception exp) {
        LoggerSDK.getInstance().log(mContext,
            6,
            TAG,
            "setError "
                , "Error " + exp.getMessage());
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exp);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Sets isResultSent first, then clears the readings and unregisters both listeners; exceptions
     * are only printed, so callers still send their result.
     */
    private void finishTest() {
        try {
            isResultSent = true;
            resetValues();
            deinitSensor();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // difference between the strongest and weakest field seen since the last reset, 0 if unknown
    public final double isMagnetPresented() {
        // With a maximum of 95 and a minimum of 40 this returns 55; while either is -1 it returns
        // 0.
        if (maximumMagneticValue != -1 && minimumMagneticValue != -1) {
            return maximumMagneticValue - minimumMagneticValue;
        } else {
            return 0;
        }
    }


    /**
     * Returns both readings to the -1 sentinel and re-arms noButtonEventDetected for the next
     * screen-off.
     */
    public final void resetValues() {
        maximumMagneticValue = -1.0;
        minimumMagneticValue = -1.0;
        noButtonEventDetected = true;
    }
}
