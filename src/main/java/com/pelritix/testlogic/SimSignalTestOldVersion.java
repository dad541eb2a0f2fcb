/*
 * Runs a carrier signal check for one SIM slot through the deprecated PhoneStateListener API and
 * reports at most one Result to a background or UI listener. setUpTest picks the test id from the
 * slot, then checks the phone-state permission and flight mode. It then either runs a quick
 * SIM-and-operator check, or a listener chain: checkSIMState reads the SIM state, getServiceState
 * waits for service state, serviceState routes on it, and listenSIMStrength turns a signal reading
 * into a pass or fail. Every reporting method is gated on isResultSent and calls finishTest, which
 * unregisters listeners and drops the TelephonyManager, so later callbacks report nothing.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;
import com.pelritix.util.TelephonyInfo;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SimSignalTestOldVersion extends TestParent implements ITestBehaviour {

    public static final String TAG = "SimSignalTestOldVersion";
    /**
     * Set in setUpTest or performTest and cleared by the stop methods; the signal callback treats
     * null as "test finished".
     */
    public TelephonyManager telephonyManager;
    public Context mContext;
    public SDKPermissionHandler mRequestPermissionHandler;
    public static final int DELAY = 1000;
    public boolean isRunning = false;
    public boolean isPause = false;
    /**
     * Set true only by finishTest; once true, setResult and every buildResult method return
     * without reporting, so only the first outcome reaches a listener.
     */
    public boolean isResultSent = false;
    /**
     * Starts at 5 and is replaced in setUpTest by the timeout looked up for the chosen test id.
     */
    public int COUNTER_TIME = 5;
    /**
     * 1 selects test id 1004 and 2 selects 1005; any other value leaves the inherited mTestId
     * untouched.
     */
    public int SIMSlot;
    /**
     * The service-state callback checks this for null, so a callback delivered after the stop
     * methods clear it does nothing.
     */
    public PhoneStateListener mPhoneStateListener;
    public boolean isDouble;
    /**
     * Set to 1 by startTest once the listener chain begins.
     */
    public int isTestStarted = 0;
    public boolean isParallel = false;
    /**
     * 1 means a background run, set by executeBehaviourBackground; any other value, including the
     * default 0, routes results to the UI listener.
     */
    public int testSate;
    /**
     * Put as is into the data map of pass and fail results.
     */
    public String carrierName = "NA";
    /**
     * Signal-strength listener, kept apart from mPhoneStateListener so stopSIMListener can
     * unregister each one.
     */
    private PhoneStateListener mSignalListener;

    /**
     * Only stores the context and slot; the test id and timeout are chosen later in setUpTest.
     */
    public SimSignalTestOldVersion(Context mContext, int SIMSlot_) {
        super();
        this.mContext = mContext;
        this.SIMSlot = SIMSlot_;

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "SimSignalTestOldVersion Construtor ", "SIMSlot " + SIMSlot);

        // Instantiate SDKPermissionHandler to handle required runtime permissions
        mRequestPermissionHandler = new SDKPermissionHandler();
    }

    /**
     * Foreground run: testSate keeps its current value, 0 unless set earlier, so results go to the
     * UI listener.
     */
    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour  ", " ");
        setUpTest();
    }

    /**
     * Marks the result as sent and unregisters listeners, so any callback still in flight cannot
     * report afterwards.
     */
    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", "");
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground  ", " ");
        // 1: background state
        testSate = 1;
        setUpTest();
    }

    /**
     * Does nothing; registered listeners stay active.
     */
    @Override
    public void pauseExecution() {
    }

    /**
     * Chooses the test id, checks permission and device state, then starts the matching check. Any
     * exception thrown on the way is reported as an error result through buildResultError.
     */
    private void setUpTest() {
        try {
            if (SIMSlot == 1) {
                super.mTestId = 1004;
            } else if (SIMSlot == 2) {
                super.mTestId = 1005;
            }
            // Must follow the id assignment, since the timeout is looked up by test id.
            COUNTER_TIME = getTestTimeOut(mContext, super.mTestId);

            AppUtils mAppUtils = new AppUtils(mContext);
            String[] perm = new String[]{Manifest.permission.READ_PHONE_STATE};
            // Without READ_PHONE_STATE the test ends at once with 10004/107.
            if (mRequestPermissionHandler.isPermissionGranted(mContext, perm)) {
                // On this one device model the quick performTest check runs for either slot
                // instead of the listener chain or the slot-2 dialog.
                if (Build.MODEL.equalsIgnoreCase("HUAWEI P7-L10")) {
                    performTest();
                } else {
                    // Only slot 1 (id 1004) runs the listener chain; slot 2 ends by way of the
                    // dialog below.
                    if (super.mTestId == 1004) {
                        //SIM 1 Signal Test
                        if (mAppUtils.isFlightModeON(mContext)) {
                            // In flight mode the test ends with 10004/124 before any telephony
                            // service is requested.
                            setResult(10004, 124);
                        } else {
                            telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
                            startTest();
                        }
                    } else {
                        // SIM 2 signal test is not supported here; inform the user
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        // Not cancelable, so the OK button is the only way this case reports its
                        // result (10004/112).
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_alert_title_insert_sim));
                        alertDialog.setMessage(mContext.getString(R.string.sdk__carrier_signal_two_test_os_version_supported));
                        alertDialog.setPositiveButton(mContext.getString(R.string.sdk__generic_ok), (dialog, which) -> {
                            setResult(10004, 112);
                        });
                        AlertDialog mConnectionDialog = alertDialog.create();
                        mConnectionDialog.show();
                        // Colors are applied after show(), once the dialog's buttons exist.
                        new SDKColorConfig(mContext).applyColorToAlertButtons(mConnectionDialog);
                    }
                }
            } else {
                setResult(10004, 107);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehavoiur ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Passes with 10001/1451 only when getSimState accepts the SIM and the operator name is
     * non-null and non-empty; otherwise 10002/1401. With no TelephonyManager it reports 10004/138.
     */
    private void performTest() {
        telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            boolean simState = getSimState();
            LoggerSDK.getInstance().debugLog(mContext, "performTest simState ");
            String mobOperatorName = telephonyManager.getNetworkOperatorName();
            if (simState && mobOperatorName != null && !mobOperatorName.equals("")) {
                LoggerSDK.getInstance().debugLog(mContext, "performTest simState " + simState);
                setResult(10001, 1451);
            } else {
                LoggerSDK.getInstance().debugLog(mContext, "performTest ERROR_SIM_SIGNAL_STRENGTH_LOW simState " + simState);
                setResult(10002, 1401);
            }
        } else {
            setResult(10004, 138);
        }
    }

    /**
     * PIN-locked and PUK-locked SIMs count as present here, unlike in checkSIMState, which fails
     * them with their own codes.
     */
    private boolean getSimState() {
        boolean isSimState = false;
        int simState = telephonyManager.getSimState();
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getSimState ", "simState " + simState);
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || simState == TelephonyManager.SIM_STATE_READY) {
            isSimState = true;
        }
        return isSimState;
    }


    /**
     * Needs telephonyManager to be set by setUpTest first; without it the test ends with
     * 10004/138.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
        if (telephonyManager != null) {
            isTestStarted = 1;
            isRunning = true;
            LoggerSDK.getInstance().debugLog(mContext, "startTest");
            checkSIMState();
        } else {
            setResult(10004, 138);
        }
    }

    //To-check the SIM Security State
    public void checkSIMState() {
        try {
            int simState = telephonyManager.getSimState();

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkSIMState: ", " simState " + simState);
            switch (simState) {
                // -1 is handled the same way as a ready SIM.
                case -1:
                    getServiceState();
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:  // Unknown
                    setResult(10004, 126);
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:  // SIM card is absent.
                    setResult(10004, 127);
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:  // Locked by SIM pin
                    setResult(10004, 129);
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    setResult(10004, 130);
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:  // Locked by network
                    setResult(10004, 128);
                    break;
                case TelephonyManager.SIM_STATE_READY: // Ready
                    getServiceState();
                    break;
                case TelephonyManager.SIM_STATE_NOT_READY:  // Not ready
                    setResult(10004, 131);
                    break;
                case TelephonyManager.SIM_STATE_PERM_DISABLED:  // disabled
                    setResult(10004, 134);
                    break;
                case TelephonyManager.SIM_STATE_CARD_IO_ERROR:
                    setResult(10004, 135);
                    break;
                case TelephonyManager.SIM_STATE_CARD_RESTRICTED:
                    getServiceState();
                    break;

                default:
                    setResult(10004, 132);
                    break;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "checkSIMState ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Registers a service-state listener and returns; the test continues only when the callback
     * delivers a state to serviceState.
     */
    public void getServiceState() {
        try {
            LoggerSDK.getInstance().debugLog(mContext, "getServiceState  ");
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getServiceState: ", "");
            if (telephonyManager != null) {

                mPhoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        // Skips the callback once stopSIMListener or stopTelephonyListener has
                        // cleared the field.
                        if (mPhoneStateListener != null) {
                            int state = serviceState.getState();
                            LoggerSDK.getInstance().debugLog(mContext, "onServiceStateChanged");
                            serviceState(state);
                        }
                    }

                };
                // The listener stays registered until stopSIMListener, so each later service-state
                // change runs serviceState again until a result has been sent.
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            } else {
                setResult(10004, 138);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getServiceState ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Only STATE_IN_SERVICE moves on to reading signal strength; emergency-only, out of service,
     * power off and any other state end the test with codes 142, 141, 143 and 144.
     */
    public final void serviceState(int state) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "serviceState: ", " servicestate " + state);
            switch (state) {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    setResult(10004, 142);
                    break;
                case ServiceState.STATE_IN_SERVICE:

                    listenSIMStrength();
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    setResult(10004, 141);
                    break;

                case ServiceState.STATE_POWER_OFF:
                    LoggerSDK.getInstance().debugLog(mContext, "S_s_LowerVerTEST serviceState Power off");
                    setResult(10004, 143);
                    break;
                default:

                    LoggerSDK.getInstance().debugLog(mContext, "serviceState default");
                    setResult(10004, 144);
                    break;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "serviceState ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Registers a signal-strength listener whose callback works out a strength value and hands it
     * to signalStrengthUpdate. The TelephonyInfo reading is tried first; the SignalStrength object
     * is used only when that reading is missing or unusable.
     */
    public void listenSIMStrength() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIM2Strength: ", "");
            if (telephonyManager != null) {
                mSignalListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // Clearing telephonyManager in finishTest makes any callback already
                        // queued return without work.
                        if (telephonyManager != null) {
                            boolean isGsm = false;
                            int sigStr = 0;
                            int temp = 0;
                            try {
                                // A null string or a parse failure leaves sigStr at 0, which
                                // forces the fallback below.
                                String strengthValue = TelephonyInfo.getSignalStrength(mContext);
                                if (strengthValue != null) {
                                    temp = Integer.parseInt(strengthValue);
                                    // Shifts the reading by 140, e.g. a value of -95 gives 45.
                                    sigStr = temp + 140;
                                }
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "onSignalStrengthsChanged " + sigStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "Inside Exception while trying cellinfo api ");
                            }
                            // Falls back when the shifted value is 0 or 99, or when the raw
                            // value's digits contain 2147, as Integer.MAX_VALUE (2147483647) does;
                            // adding 140 to that value overflows to a negative number.
                            if (sigStr == 0 || sigStr == 99 || String.valueOf(temp).contains("2147")) {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "inside either sigstr =0 or 1 or contains(2147)");
                                if (signalStrength.isGsm()) {
                                    // 19: LTE carrier aggregation
                                    if (telephonyManager.getNetworkType() == 19) {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "signalStrength.isGsm(): NETWORK_TYPE_LTE_CA: ");
                                        sigStr = getSignalStrength(signalStrength);
                                    } else {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "calling getLteSignalStrength():");
                                        sigStr = TelephonyInfo.getLteSignalStrength(mContext, signalStrength);
                                    }
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "listenSIMStrength: ", "sigStr is :" + sigStr);
                                    isGsm = true;
                                } else {
                                    // The CDMA value is taken in dBm without the 140 shift, and
                                    // isGsm stays false, so signalStrengthUpdate passes it without
                                    // the 0/99 check.
                                    sigStr = signalStrength.getCdmaDbm();
                                }
                            }
                            // Each callback reports, but the first report runs finishTest, so
                            // later callbacks find telephonyManager null or isResultSent true.
                            signalStrengthUpdate(sigStr, isGsm);
                        }
                    }

                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        super.onServiceStateChanged(serviceState);
                        serviceState.getState();
                    }
                };
                // Subscribed to signal strengths only.
                telephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "listenSIM2Strength ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Returns the strength shifted by 140, from either the GSM ASU reading or a token of the
     * SignalStrength text. On any exception it reports an error result and returns 0. That error
     * has already set isResultSent, so the pass or fail that signalStrengthUpdate then tries is
     * dropped.
     */
    private int getSignalStrength(SignalStrength signalStrength) {
        int sigStrength = 0;

        try {
            // An ASU reading of 0, 1 or 2, or 99, counts as unusable and sends the code to the
            // text fallback.
            if (signalStrength.getGsmSignalStrength() <= 2 || signalStrength.getGsmSignalStrength() == 99) {
                // Fall back to parsing the raw signal strength description
                String signalStrSplit = signalStrength.toString();
                String[] parts = signalStrSplit.split(" ");
                // Token index 9 is counted after splitting on single spaces; fewer tokens throw
                // ArrayIndexOutOfBoundsException and non-numeric text throws
                // NumberFormatException, and both are caught below.
                sigStrength = Integer.parseInt(parts[9]);
            } else {
                // The GSM reading is in ASU; convert it to dBm.
                sigStrength = 2 * signalStrength.getGsmSignalStrength() - 113;
            }
            // The 140 shift applies to both sources, e.g. a token of -100 gives 40 and a reading
            // of 20 ASU (-73 dBm) gives 67.
            sigStrength = sigStrength + 140;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getSignalStrength ", "excep" + e.getMessage());
            buildResultError(e);
            sigStrength = 0;
        }

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getSignalStrength ", "sigStr" + sigStrength);
        return sigStrength;
    }

    /**
     * For GSM, a value of 0 or 99 fails with 10002/1401, and 0 is also what getSignalStrength
     * returns after an exception. Any other GSM value, and every non-GSM value, passes with 10001.
     */
    private void signalStrengthUpdate(int sigStr, boolean isGsm) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "signalStrengthUpdate: ", "");
            if (isGsm) {
                LoggerSDK.getInstance().debugLog(mContext, "signalStrengthUpdate isnside isGSM");
                if (sigStr == 0 || sigStr == 99) {
                    //sim signal strength low
                    buildResultFail(10002, 1401, sigStr, isGsm);
                } else {
                    getSignalStrengthUnit();
                    buildResultPass(10001, sigStr, isGsm);
                }
            } else {
                buildResultPass(10001, sigStr, isGsm);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "signalStrengthUpdate ", " Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * Maps the current network type to a unit string: UNKNOWN, GPRS, UMTS, HSUPA, HSPA, LTE, HSPAP
     * and type 19 give ASU; every other type gives dBm. A null telephonyManager or an exception
     * keeps the dBm default.
     */
    private String getSignalStrengthUnit() {
        //Default unit is dbm
        String strengthUnit = mContext.getString(R.string.sdk__carrier_signal_sim_signal_unit_value_dbm);
        try {

            if (telephonyManager != null) {
                int networkType = telephonyManager.getNetworkType();
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getSignalStrengthUnit: ", " network type " + networkType);
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case 19: // LTE carrier aggregation
                        strengthUnit = mContext.getString(R.string.sdk__carrier_signal_sim_signal_unit_value_asu);
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        strengthUnit = mContext.getString(R.string.sdk__carrier_signal_sim_signal_unit_value_dbm);
                        break;
                    }
                    default:
                        strengthUnit = mContext.getString(R.string.sdk__carrier_signal_sim_signal_unit_value_dbm);  //Unknown state
                        break;
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getSignalStrengthUnit ", " Exception " + e.getMessage());
        }

        return strengthUnit;
    }

    /**
     * Unregisters the service-state and signal-strength listeners, then clears the references so
     * the callbacks guarded on them stop working.
     */
    public void stopSIMListener() {
        try {
            if (telephonyManager != null) {
                if (mPhoneStateListener != null) {
                    // LISTEN_NONE unregisters the listener from all events.
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

                }
                if (mSignalListener != null) {
                    telephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
                    mSignalListener = null;
                }
                // Cleared only after both listeners are unregistered, because unregistering needs
                // the manager; clearing it also makes any queued signal callback return early.
                telephonyManager = null;
                mPhoneStateListener = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getSignalStrengthUnit ", " Exception " + e.getMessage());
        }
    }

    /**
     * Only clears references and unregisters nothing; when run after stopSIMListener it finds
     * telephonyManager already null and does nothing.
     */
    public void stopTelephonyListener() {
        try {
            if (telephonyManager != null) {
                telephonyManager = null;
                mPhoneStateListener = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "stopTelephonyListener ", " Exception " + e.getMessage());
        }
    }

    private void finishTest() {
        try {
            // Set before cleanup, so anything triggered while the listeners are being removed
            // cannot report a second result.
            isResultSent = true;
            stopSIMListener();
            stopTelephonyListener();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", "Excep" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Builds a result with no data, finishes the test, then notifies the background or UI listener
     * chosen by testSate. If that listener is null the result is dropped, but the test is still
     * stopped.
     */
    private void setResult(int testResultState, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reasonCode);
        if (!isResultSent) {
            Result result = new Result();
            if (testSate == 1) {
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reasonCode);
                result.setData(null);
                // finishTest runs before the listener is called, so the listener sees a test that
                // is already stopped and marked as sent.
                finishTest();
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reasonCode);
                result.setData(null);
                finishTest();
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports 10003 with reason 118 and attaches the exception. It follows the same gate,
     * finish-then-notify order and routing as setResult.
     */
    private void buildResultError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultError ", "Excep" + e.getMessage());
        if (!isResultSent) {
            Result result = new Result();
            if (testSate == 1) {
                result.setTestId(super.mTestId);
                result.setReasonCode(118);
                result.setTestResult(10003);
                result.setException(e);
                finishTest();
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {
                result.setTestId(super.mTestId);
                result.setReasonCode(118);
                result.setTestResult(10003);
                result.setException(e);
                finishTest();
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Always uses reason 1451 and attaches slot, carrier, strength, the GSM flag and the unit.
     */
    private void buildResultPass(int testResultState, int sigStr, boolean isGsm) {
        // Read before finishTest runs, because finishTest clears telephonyManager and the unit
        // would then always fall back to dBm.
        String strengthUnit = getSignalStrengthUnit();
        if (!isResultSent) {
            if (testSate == 1) {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultPass ", "STATE_BACKGROUND simType" + isGsm);
                Result result = new Result();
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(1451);
                HashMap<String, Object> testData = new HashMap<>();
                testData.put("Sim Slot", 1);
                testData.put("Carrier Name", carrierName);
                testData.put("Signal Strength", sigStr);
                testData.put("Is Gsm", isGsm);
                testData.put("Signal Strength Unit", strengthUnit);
                result.setData(testData);
                finishTest();
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {

                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultPass ", "simType" + isGsm);
                Result result = new Result();
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(1451);

                HashMap<String, Object> testData = new HashMap<>();
                testData.put("Sim Slot", 1);
                testData.put("Carrier Name", carrierName);
                testData.put("Signal Strength", sigStr);
                testData.put("Is Gsm", isGsm);
                testData.put("Signal Strength Unit", strengthUnit);
                result.setData(testData);
                finishTest();
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Like buildResultPass, but with the caller's reason code and no unit entry in the data map.
     */
    private void buildResultFail(int testResultState, int reason, int sigStr, boolean isGsm) {
        if (!isResultSent) {
            if (testSate == 1) {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultFail ", "STATE_BACKGROUND simType" + isGsm);
                Result result = new Result();
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);
                HashMap<String, Object> testData = new HashMap<>();
                testData.put("Sim Slot", 1);
                testData.put("Carrier Name", carrierName);
                testData.put("Signal Strength", sigStr);
                testData.put("Is Gsm", isGsm);
                result.setData(testData);
                finishTest();
                if (sUpdateBGListener != null)
                    sUpdateBGListener.onComplete(result);
            } else {

                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultFail ", "simType" + isGsm);
                Result result = new Result();
                result.setTestId(super.mTestId);
                result.setTestResult(testResultState);
                result.setReasonCode(reason);

                HashMap<String, Object> testData = new HashMap<>();
                testData.put("Sim Slot", 1);
                testData.put("Carrier Name", carrierName);
                testData.put("Signal Strength", sigStr);
                testData.put("Is Gsm", isGsm);
                result.setData(testData);
                finishTest();
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onComplete(result);
            }
        }
    }
}
