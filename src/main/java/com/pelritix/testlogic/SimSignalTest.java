package com.pelritix.testlogic;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import androidx.annotation.RequiresApi;

/**
 * Signal test for one SIM slot on Android S and later. The flow and results are those of
 * SimSignalTestLowerVersion; only the listening differs, since PhoneStateListener is replaced by
 * TelephonyCallback there, delivered on the main executor.
 */
@RequiresApi(api = Build.VERSION_CODES.S)
public class SimSignalTest extends SimSignalTestLowerVersion {

    public SignalCallback mTelephonyCallback;

    public SimSignalTest(Context mContext, int SIMSlot_) {
        super(mContext, SIMSlot_);
    }

    public SimSignalTest(Context mContext, int SIMSlot_, boolean isParallel) {
        super(mContext, SIMSlot_, isParallel);
    }

    @Override
    protected void registerTelephonyListener() {
        mTelephonyCallback = new SignalCallback();
        telephonyManager.registerTelephonyCallback(mContext.getMainExecutor(), mTelephonyCallback);
    }

    @Override
    protected void unregisterTelephonyListener() {
        if (telephonyManager != null && mTelephonyCallback != null) {
            telephonyManager.unregisterTelephonyCallback(mTelephonyCallback);
        }
        mTelephonyCallback = null;
    }

    /**
     * Passes service-state and signal-strength changes on to the shared handling.
     */
    public class SignalCallback extends TelephonyCallback implements
            TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (mTelephonyCallback == this && serviceState != null) {
                onServiceState(serviceState.getState());
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (mTelephonyCallback == this) {
                onSignalStrength(signalStrength);
            }
        }
    }
}
