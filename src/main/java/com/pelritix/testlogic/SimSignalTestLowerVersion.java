package com.pelritix.testlogic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Signal test for one SIM slot (1 is test 1004, 2 is test 1005) on Android N to R, built on
 * PhoneStateListener bound to the slot's subscription. The flow is permission and flight-mode
 * checks, then the slot's SIM state, then its service state, then one signal-strength reading.
 * Each stage either moves on or ends the test with a result; only the first result is sent.
 */
@SuppressWarnings("deprecation")
public class SimSignalTestLowerVersion extends TestParent implements ITestBehaviour {

    public static final String TAG = "SimSignalTestLowerVer";
    public Context mContext;
    public int SIMSlot;
    /**
     * True when the test runs inside a quick check (parallel execution).
     */
    public boolean isParallel = false;
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * The telephony manager of the slot's subscription. Cleared when the test finishes, which
     * also makes late callbacks return without work.
     */
    public TelephonyManager telephonyManager;
    public PhoneStateListener mPhoneStateListener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean isResultSent = false;
    public boolean isInService = false;
    /**
     * The last reading, kept when it comes before the service state.
     */
    public SignalStrength lastSignalStrength;
    /**
     * 1: background run, results go to sUpdateBGListener.
     */
    public int testSate;
    public String carrierName = "NA";

    public SimSignalTestLowerVersion(Context mContext, int SIMSlot_) {
        this(mContext, SIMSlot_, false);
    }

    public SimSignalTestLowerVersion(Context mContext, int SIMSlot_, boolean isParallel) {
        super();
        this.mContext = mContext;
        this.SIMSlot = SIMSlot_;
        this.isParallel = isParallel;
        mRequestPermissionHandler = new SDKPermissionHandler();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "constructor", "SIMSlot " + SIMSlot + " isParallel " + isParallel);
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour", "");
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground", "");
        testSate = 1;
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution", "");
        finishTest();
    }

    @Override
    public void pauseExecution() {
    }

    @SuppressLint("MissingPermission")
    private void setUpTest() {
        try {
            mTestId = (SIMSlot == 2) ? 1005 : 1004;
            String[] perm = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (!mRequestPermissionHandler.isPermissionGranted(mContext, perm)) {
                setResult(10004, 107);
                return;
            }
            if (new AppUtils(mContext).isFlightModeON(mContext)) {
                setResult(10004, 124);
                return;
            }
            TelephonyManager defaultManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (defaultManager == null) {
                setResult(10004, 138);
                return;
            }
            int slotIndex = SIMSlot - 1;
            SubscriptionInfo subscriptionInfo = getSubscriptionForSlot(slotIndex);
            int simState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                simState = defaultManager.getSimState(slotIndex);
            } else if (subscriptionInfo != null) {
                simState = defaultManager.createForSubscriptionId(subscriptionInfo.getSubscriptionId()).getSimState();
            } else {
                simState = TelephonyManager.SIM_STATE_ABSENT;
            }
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest", "slot " + slotIndex + " simState " + simState);
            if (subscriptionInfo != null) {
                telephonyManager = defaultManager.createForSubscriptionId(subscriptionInfo.getSubscriptionId());
                if (subscriptionInfo.getCarrierName() != null) {
                    carrierName = subscriptionInfo.getCarrierName().toString();
                }
            } else if (slotIndex == 0) {
                // No active subscription list (e.g. a single-SIM device): slot 1 is the default
                // manager.
                telephonyManager = defaultManager;
                String operatorName = defaultManager.getNetworkOperatorName();
                if (operatorName != null && !operatorName.isEmpty()) {
                    carrierName = operatorName;
                }
            }
            if (checkSIMState(simState)) {
                if (telephonyManager == null) {
                    // The slot reports a usable card but has no active subscription to listen to.
                    setResult(10004, 132);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isResultSent && telephonyManager != null) {
                                    registerTelephonyListener();
                                }
                            } catch (Exception e) {
                                buildResultError(e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest", "Exception " + e.getMessage());
            buildResultError(e);
        }
    }

    /**
     * The active subscription in the given slot, or null when the slot is empty or inactive.
     */
    @SuppressLint("MissingPermission")
    private SubscriptionInfo getSubscriptionForSlot(int slotIndex) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager == null) {
            return null;
        }
        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
        if (list != null) {
            for (SubscriptionInfo info : list) {
                if (info.getSimSlotIndex() == slotIndex) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Ends the test for a SIM state that cannot carry a signal. Returns true when the test goes
     * on to the service-state check.
     */
    private boolean checkSIMState(int simState) {
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
            case TelephonyManager.SIM_STATE_CARD_RESTRICTED:
                return true;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                setResult(10004, 126);
                return false;
            case TelephonyManager.SIM_STATE_ABSENT:
                setResult(10004, 127);
                return false;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                setResult(10004, 129);
                return false;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                setResult(10004, 130);
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                setResult(10004, 128);
                return false;
            case TelephonyManager.SIM_STATE_NOT_READY:
                setResult(10004, 131);
                return false;
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
                setResult(10004, 134);
                return false;
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR:
                setResult(10004, 135);
                return false;
            default:
                setResult(10004, 132);
                return false;
        }
    }

    /**
     * Listens to the slot's service state and signal strength. Runs on the main thread, whose
     * looper the listener binds to.
     */
    protected void registerTelephonyListener() {
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                if (mPhoneStateListener != null && serviceState != null) {
                    onServiceState(serviceState.getState());
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (mPhoneStateListener != null) {
                    onSignalStrength(signalStrength);
                }
            }
        };
        telephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    protected void unregisterTelephonyListener() {
        if (telephonyManager != null && mPhoneStateListener != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mPhoneStateListener = null;
    }

    /**
     * Only STATE_IN_SERVICE lets a signal reading through; every other state ends the test.
     */
    protected final void onServiceState(int state) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onServiceState", "state " + state);
        switch (state) {
            case ServiceState.STATE_IN_SERVICE:
                isInService = true;
                if (lastSignalStrength != null) {
                    onSignalStrength(lastSignalStrength);
                }
                break;
            case ServiceState.STATE_EMERGENCY_ONLY:
                setResult(10004, 142);
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                setResult(10004, 141);
                break;
            case ServiceState.STATE_POWER_OFF:
                setResult(10004, 143);
                break;
            default:
                setResult(10004, 144);
                break;
        }
    }

    /**
     * Reports the reading once the slot is in service. A reading with level 0 (none or unknown)
     * fails with 1401; any other passes with 1451.
     */
    protected final void onSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null || isResultSent) {
            return;
        }
        if (!isInService) {
            lastSignalStrength = signalStrength;
            return;
        }
        try {
            boolean isGsm = signalStrength.isGsm();
            int dbm = getSignalDbm(signalStrength);
            int level = signalStrength.getLevel();
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSignalStrength", "level " + level + " dbm " + dbm + " isGsm " + isGsm);
            if (level == 0) {
                buildResultFail(10002, 1401, dbm, isGsm);
            } else {
                buildResultPass(10001, dbm, isGsm);
            }
        } catch (Exception e) {
            buildResultError(e);
        }
    }

    /**
     * Signal strength in dBm: the first valid cell reading from Android Q on, before that the GSM
     * reading (from its 0..31 ASU scale) or the CDMA reading. Integer.MAX_VALUE when unknown.
     */
    private int getSignalDbm(SignalStrength signalStrength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (CellSignalStrength cell : signalStrength.getCellSignalStrengths()) {
                if (cell.getDbm() != Integer.MAX_VALUE) {
                    return cell.getDbm();
                }
            }
            return Integer.MAX_VALUE;
        }
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            // 99 means unknown; otherwise dBm = 2 * ASU - 113, e.g. 15 gives -83.
            return (asu == 99) ? Integer.MAX_VALUE : (2 * asu) - 113;
        }
        return signalStrength.getCdmaDbm();
    }

    private HashMap<String, Object> buildData(int sigStr, boolean isGsm) {
        HashMap<String, Object> testData = new HashMap<>();
        testData.put("Sim Slot", SIMSlot);
        testData.put("Carrier Name", carrierName);
        testData.put("Signal Strength", sigStr);
        testData.put("Is Gsm", isGsm);
        testData.put("Signal Strength Unit", mContext.getString(R.string.sdk__carrier_signal_sim_signal_unit_value_dbm));
        return testData;
    }

    private void buildResultPass(int testResultState, int sigStr, boolean isGsm) {
        sendResult(testResultState, 1451, buildData(sigStr, isGsm), null);
    }

    private void buildResultFail(int testResultState, int reason, int sigStr, boolean isGsm) {
        sendResult(testResultState, reason, buildData(sigStr, isGsm), null);
    }

    private void setResult(int testResultState, int reasonCode) {
        sendResult(testResultState, reasonCode, null, null);
    }

    private void buildResultError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResultError", "Excep " + e.getMessage());
        sendResult(10003, 118, null, e);
    }

    /**
     * Sends the first result only, after the listeners are stopped, to the listener chosen by
     * testSate.
     */
    private void sendResult(int testResultState, int reasonCode, Object data, Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "sendResult", " testResultState " + testResultState + " Reason " + reasonCode);
        if (isResultSent) {
            return;
        }
        finishTest();
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(testResultState);
        result.setReasonCode(reasonCode);
        result.setData(data);
        result.setException(e);
        if (testSate == 1) {
            if (sUpdateBGListener != null)
                sUpdateBGListener.onComplete(result);
        } else {
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);
        }
    }

    private void finishTest() {
        try {
            isResultSent = true;
            unregisterTelephonyListener();
            telephonyManager = null;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest", "Excep " + e.getMessage());
        }
    }
}
