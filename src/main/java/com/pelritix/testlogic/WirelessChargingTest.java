/*
 * Runs a wireless charging check. setUpTest tags the run with test id 6003 and registers a
 * PowerConnectionReceiver for battery-changed broadcasts. Each broadcast updates the shared health
 * and status fields. The first broadcast that shows good health while charging or full, over
 * wireless or from any source on a Pixel Watch 3, reports result 10001 through the listener.
 * Failing broadcasts send nothing, so the receiver keeps listening until a pass, a startup error
 * or terminateExecution. finishTest marks the result as sent and unregisters, so each setUpTest
 * delivers at most one result.
 */
package com.pelritix.testlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;

public class WirelessChargingTest extends TestParent implements ITestBehaviour {

    public static final String TAG = "WirelessLogicClass";

    /**
     * Set once registration is attempted and cleared on unregister, so unregisterReceiver only
     * calls the platform when there is something to remove.
     */
    public boolean receiverRegistered = false;
    /**
     * Latest verdict from checkBatteryStatus; it persists across broadcasts, so a status outside
     * the four handled ones keeps the previous value.
     */
    public boolean isTestPass = false;
    /**
     * Rewritten by each onReceive before checkBatteryStatus reads it; true only for
     * BATTERY_HEALTH_GOOD.
     */
    public boolean isBatteryHealthGood = false;
    /**
     * Failure code from checkBatteryStatus: 6102 when not charging, 6101 when discharging, and 3
     * until one of those statuses arrives.
     */
    public int reason = 3;
    public PowerConnectionReceiver powerConnectionReceiver;
    /**
     * EXTRA_STATUS of the most recent checked broadcast, or -1 if absent; it is sent as the result
     * data.
     */
    public int batteryState;

    /**
     * Once true, setResult and setError return without notifying.
     */
    public boolean isResultSent = false;
    public Context mContext;
    public WirelessChargingTest(Context context) {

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

        // Stops listening and marks the result as sent without sending one, so any later setResult
        // or setError call sends nothing.
        finishTest();
    }
    private void setUpTest() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", " ");
        mTestId = 6003;
        // Reset before registering so a rerun on the same instance can report again.
        isResultSent = false;
        startTest();
    }

    private void startTest() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            this.powerConnectionReceiver = new PowerConnectionReceiver();
            // A failure here is reported through setError with result 2 and reason 118.
            registerReceiver();
        } catch (Exception e) {

            setError(e);
        }
    }

    private void registerReceiver() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "registerReceiver ", " ");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Set even when the context or receiver is null; in that case unregisterReceiver skips the
        // platform call.
        receiverRegistered = true;
        if(mContext != null && powerConnectionReceiver != null) {
            // Battery-changed is a sticky broadcast, so onReceive runs with the current state soon
            // after registering and again on each change.
            mContext.registerReceiver(powerConnectionReceiver, ifilter);
        }
    }

    /**
     * Receives battery change broadcasts and evaluates wireless charging.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "");
            try {

                if(intent != null) {

                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent is not null");
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent type " + intent.getType());
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent action " + intent.getAction());
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent data " + intent.getData());
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent data string " + intent.getDataString());
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent getextras " + intent.getExtras());
                    // Broadcasts without a health extra are ignored.
                    if(intent.hasExtra(BatteryManager.EXTRA_HEALTH)) {

                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent has extra health ");
                        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        int level = -1;
                        // Converts to a percentage, e.g. raw 45 on scale 50 gives 90; it stays -1
                        // when either extra is missing or the scale is 0.
                        if (rawlevel >= 0 && scale > 0) {
                            level = (rawlevel * 100) / scale;
                        }
                        // Only BATTERY_HEALTH_GOOD counts as good; every other value, including
                        // unknown, sets false.
                        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {

                            isBatteryHealthGood = true;
                        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {

                            isBatteryHealthGood = false;
                        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {

                            isBatteryHealthGood = false;
                        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {

                            isBatteryHealthGood = false;
                        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {

                            isBatteryHealthGood = false;
                        } else {

                            isBatteryHealthGood = false;
                        }

                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "plugged " + plugged);
                        // On a Pixel Watch 3 the plugged type is not checked, so any charging
                        // source can pass; on other models only BATTERY_PLUGGED_WIRELESS is
                        // judged.
                        if(Build.MODEL.contains("Pixel Watch 3")) {
                            if(checkBatteryStatus(intent)) {
                                if(isTestPass) {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "TestPass");
                                    // Calls the outer test's setResult, which sends 10001 only if
                                    // no result has been sent yet.
                                    WirelessChargingTest.this.setResult(10001);
                                }
                            }
                        } else {
                            if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                                if (checkBatteryStatus(intent)) {
                                    if (isTestPass) {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "TestPass");
                                        WirelessChargingTest.this.setResult(10001);
                                    }
                                }
                            }
                        }
                    }
                } else {

                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onReceive ", "intent is null");
                }
            } catch (Exception e) {
                // Exceptions are swallowed so one bad broadcast does not stop later ones.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets and returns isTestPass from EXTRA_STATUS. Full or charging passes only with good
     * health, so charging with an overheat reading gives false. Not charging and discharging fail
     * and record reason 6102 or 6101.
     */
    private boolean checkBatteryStatus(Intent intent) {

        batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkBatteryStatus ", "batteryState " + batteryState);
        switch (batteryState) {

            case BatteryManager.BATTERY_STATUS_FULL:
                isTestPass = isBatteryHealthGood;
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // Charging passes only when the battery health is good
                isTestPass = isBatteryHealthGood;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                isTestPass = false;
                reason = 6102;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                isTestPass = false;
                reason = 6101;
                break;
        }
        return isTestPass;
    }

    /**
     * Sends a Result with the run's test id, the given state and batteryState as data. finishTest
     * runs first, so the receiver is removed before the listener is called.
     */
    private void setResult(int testResultState) {


        if(!isResultSent) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "testResultState " + testResultState);
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(batteryState);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Works like setResult but also attaches a reason code; it logs even when a result was already
     * sent.
     */
    private void setResult(int testResultState, int reasonCode) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reasonCode);
        if(!isResultSent) {

            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(batteryState);
            result.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {

                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports a failure as result 2 with reason 118 and the exception attached, unless a result
     * was already sent.
     */
    private void setError(Exception error) {

        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + error.getMessage());
        if(!isResultSent) {

            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(error);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {

                sUpdateUIListner.onComplete(result);
            }
        }
    }
    private void unregisterReceiver() {

        try {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceiver ", " ");
            // A failure while unregistering is logged rather than thrown.
            if (receiverRegistered) {

                if(mContext != null && powerConnectionReceiver != null) {

                    mContext.unregisterReceiver(powerConnectionReceiver);
                }
                receiverRegistered = false;
            }
        } catch (Exception e) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceiver ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void finishTest() {

        try {

            // Set before unregistering so the guard holds even if unregistering fails.
            isResultSent = true;
            unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
