package com.pelritix.testlogic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;

/**
 * Test logic for battery charging test "6001" implementation of "ITestBehaviour" interface
 * <p>
 * Fragment will invoke the object of this class depending on execution behaviour(fore/background)
 */
public class BatteryChargingTest extends TestParent implements ITestBehaviour {

    public static final String TAG = "FragmentLogicExecution";
    public Context mContext;

    // FORE Or BG execution
    public int testSate;

    public BatteryEventReceiver batteryEventReceiver;

    public boolean isChargerConnected = false;

    public PowerConnectionReceiver powerConnectionReceiver;

    public int batteryState;

    public boolean receiverRegistered = false;

    public boolean isTestPass = false;

    public boolean isBatteryHealthGood = false;

    public int reason = 3;

    public boolean isResultSent = false;

    public BatteryChargingTest(Context context) {
        this.mContext = context;
    }

    /**
     * Execute test in fore ground
     */
    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void pauseExecution() {

    }

    /**
     * Terminate test
     */
    @Override
    public void terminateExecution() {

        // finishTest sets isResultSent before unregistering, so no receiver can report after
        // termination.
        finishTest();
    }

    /**
     * Execute test in back-ground
     */
    @Override
    public void executeBehaviourBackground() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground ", " ");
        // Routes later results to sUpdateBGListener instead of sUpdateUIListner.
        testSate = 1;
        setUpTest();
    }

    /**
     * setUpTest test
     */
    private void setUpTest() {
        //set testId
        mTestId = 6001;
        // Cleared so a re-run of this object can report again.
        isResultSent = false;
        // start test
        startTest();
    }

    /**
     * Start Test
     */
    private void startTest() {

        try {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");

            //Register receiver to check charging state
            batteryEventReceiver = new BatteryEventReceiver();
            // ACTION_BATTERY_CHANGED is sticky: registering delivers the current battery intent at
            // once, so a device already charging passes without waiting for a change.
            registerReceiver();

        } catch (Exception e) {

            //Set error
            setError(e);
        }
    }

    /**
     * Receiver to get battery states
     */
    public class BatteryEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // These stay 0 when the intent lacks EXTRA_HEALTH. Plugged 0 then matches no plug
            // type, and isBatteryHealthGood keeps its value from the previous broadcast.
            int health = 0;
            int level = 0;
            int scale = 0;
            int plugged = 0;

            if (intent.hasExtra(BatteryManager.EXTRA_HEALTH)) {
                //Get the health of battery
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
                //Get Battery percentage value
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                //Get Battery scale level
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                //plugged in or not
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -99);

                //Calculate current battery percentage
                if (level >= 0 && scale > 0) {
                    int currentBatteryPercentage = (level * 100) / scale;
                }

                // Only BATTERY_HEALTH_GOOD counts as good. Every other health value, including
                // ones not listed here, sets false.
                if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                    // Battery is in good health. no problem with battery.
                    isBatteryHealthGood = true;
                } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                    // Battery has no charging ability. This is most serious factor regarding battery.
                    isBatteryHealthGood = false;
                } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    // Battery is overheated.
                    isBatteryHealthGood = false;
                } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    // Battery is over voltage.
                    isBatteryHealthGood = false;
                } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                    // Battery has an unspecified failure
                    isBatteryHealthGood = false;
                } else {
                    isBatteryHealthGood = false;
                }
            }
            //Get battery state
            if (checkBatteryStatus(intent)) {
                // Health has to be updated above first, because checkBatteryStatus copies
                // isBatteryHealthGood into isTestPass for CHARGING and FULL.
                if (isTestPass) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "BatteryEventReceiver ", "TestPass ");
                    BatteryChargingTest.this.setResult(10001);
                }
            } else {
                // When the status check does not pass, a charger seen by PowerConnectionReceiver
                // or an AC/USB/wireless plug value still reports 10001. With neither, nothing is
                // sent and the test waits for the next broadcast.
                if (isChargerConnected) {
                    batteryState = BatteryManager.BATTERY_STATUS_CHARGING;
                        BatteryChargingTest.this.setResult(10001);
                } else if (isPluagged(plugged)) {
                    batteryState = BatteryManager.BATTERY_STATUS_CHARGING;
                    BatteryChargingTest.this.setResult(10001);
                }
            }
        }
    }


    /**
     * Battery charging status from battery intent
     * @param intent battery
     * @return test pass status
     */
    public final boolean checkBatteryStatus(Intent intent) {
        //Get the status of battery
        batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkBatteryStatus ", "batteryState " + batteryState);
        // A missing EXTRA_STATUS gives -1, which matches no case. That value and UNKNOWN leave
        // isTestPass and reason as set by the previous broadcast.
        switch (batteryState) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                // Status unknown, nothing to update.
                break;

            case BatteryManager.BATTERY_STATUS_CHARGING:
                // Device is charging.
                isTestPass = isBatteryHealthGood;
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                //  Device is not charging.
                //If not changing, then test is surely have issue.
                isTestPass = false;
                reason = 6101;
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                //  Device is not charging even though its connected to Charger.
                //Here anyways charging is not done, so its surely a serious problem.
                isTestPass = false;
                reason = 6102;
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                //  Device charged.
                //Not a serious factor for test.
                isTestPass = isBatteryHealthGood;
                break;
        }
        return isTestPass;
    }

    /**
     * Broadcast receiver to check power connection status
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Power connected reports 10001 at once, without the health check. batteryState is set
            // first because setResult attaches it as the result data.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "PowerConnectionReceiver:", " Power connected ");
                isChargerConnected = true;
                batteryState = BatteryManager.BATTERY_STATUS_CHARGING;
                BatteryChargingTest.this.setResult(10001);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "PowerConnectionReceiver:", " Power disconnected ");
                isChargerConnected = false;
            }

        }

    }

    public final boolean isPluagged(int plugged) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isPluagged:", " plugged " + plugged);
        // Any other value, including 0 for battery power and the -99 default for a missing extra,
        // returns false.
        boolean isBatteryCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isPluagged:", " isBatteryCharging " + isBatteryCharging);
        return isBatteryCharging;
    }

    /**
     * Unregister receiver
     */
    private void unregisterReceiver() {
        try {
            // One flag covers both receivers. Exceptions, such as unregistering a receiver that
            // never registered, are logged and swallowed.
            if (receiverRegistered) {

                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceiver ", "");
                if (mContext != null && batteryEventReceiver != null) {
                    mContext.unregisterReceiver(batteryEventReceiver);
                }
                if (mContext != null && powerConnectionReceiver != null) {
                    mContext.unregisterReceiver(powerConnectionReceiver);
                }
                receiverRegistered = false;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceiver ", "exc " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Register receiver
     */
    private void registerReceiver() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "registerReceiver ", "");
            IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Set before registering, so unregisterReceiver attempts both receivers even if a
            // registration below throws.
            receiverRegistered = true;
            if (mContext != null && batteryEventReceiver != null) {
                mContext.registerReceiver(batteryEventReceiver, batteryIntentFilter);
            }

            //Register the receiver for checking power connection status
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            powerConnectionReceiver = new PowerConnectionReceiver();
            mContext.registerReceiver(powerConnectionReceiver, intentFilter);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "registerReceiver ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Set Test result (PASS/FAIL)
     *
     * @param testResultState possible values PASSED FAILED
     */
    @SuppressLint("LongLogTag")
    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState);

        // finishTest runs before the result is built, so isResultSent is already true and both
        // receivers are gone. A second broadcast or power event cannot report twice.
        if (!isResultSent) {
            //on completion finish test UI
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            // The data is the battery status int, e.g. BATTERY_STATUS_CHARGING when the pass came
            // from a plug or a charger.
            result.setData(batteryState);

            if (testSate == 1) {
                //trigger BG completion
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                // trigger test FORE completion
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

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reasonCode);

        if (!isResultSent) {
            //on completion finish test UI
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(batteryState);
            result.setReasonCode(reasonCode);

            // trigger test FORE completion
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Set error
     * Exception
     */
    private void setError(Exception e) {

        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + e.getMessage());
        // Reports result 2 with reason 118 and the exception, once, to the listener chosen by
        // testSate.
        if (!isResultSent) {
            //on completion finish test UI
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);

            if (testSate == 1) {
                //trigger BG completion
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                // trigger test FORE completion
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }


    /**
     * Finish test
     */
    private void finishTest() {

        try {
            // The flag is set before unregistering, so it holds even if unregistering fails.
            isResultSent = true;
            unregisterReceiver();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

}
