package com.pelritix.multisim;

import android.telephony.SignalStrength;

/**
 * Interface used by the {@link MultiTelephonyManager} to notify the signal strength changes
 */
public interface OnSignalChange {
    /**
     * Called when the signal strength changes
     */
    void onStrengthChanged(int slot, SignalStrength signalStrength);

}
