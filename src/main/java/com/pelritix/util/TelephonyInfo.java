package com.pelritix.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Signal strength readings for the carrier signal test.
 */
public class TelephonyInfo {

    public static final String TAG = "TelephonyInfo";

    private TelephonyInfo() {
    }

    /**
     * Signal strength in dBm of the cell the device is registered on, as text (for example
     * "-95"), or null when no registered cell is visible or location access is missing.
     */
    public static String getSignalStrength(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            List<CellInfo> cells = telephonyManager.getAllCellInfo();
            if (cells == null) {
                return null;
            }
            for (CellInfo cell : cells) {
                if (cell.isRegistered() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    int dbm = cell.getCellSignalStrength().getDbm();
                    return dbm == CellInfo.UNAVAILABLE ? null : String.valueOf(dbm);
                }
                if (cell.isRegistered()) {
                    int dbm = getDbm(cell);
                    return dbm == CellInfo.UNAVAILABLE ? null : String.valueOf(dbm);
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getSignalStrength permission " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "getSignalStrength " + e.getMessage());
        }
        return null;
    }

    private static int getDbm(CellInfo cell) {
        if (cell instanceof android.telephony.CellInfoLte) {
            return ((android.telephony.CellInfoLte) cell).getCellSignalStrength().getDbm();
        }
        if (cell instanceof android.telephony.CellInfoGsm) {
            return ((android.telephony.CellInfoGsm) cell).getCellSignalStrength().getDbm();
        }
        if (cell instanceof android.telephony.CellInfoWcdma) {
            return ((android.telephony.CellInfoWcdma) cell).getCellSignalStrength().getDbm();
        }
        if (cell instanceof android.telephony.CellInfoCdma) {
            return ((android.telephony.CellInfoCdma) cell).getCellSignalStrength().getDbm();
        }
        return CellInfo.UNAVAILABLE;
    }

    /**
     * LTE reference signal power (RSRP, -140 to -44 dBm) shifted by 140, the same scale the
     * carrier signal test uses (so -95 dBm gives 45). 0 when no LTE reading is available.
     */
    public static int getLteSignalStrength(Context context, SignalStrength signalStrength) {
        if (signalStrength == null) {
            return 0;
        }
        try {
            int rsrp = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                    if (lte.getRsrp() != CellInfo.UNAVAILABLE) {
                        rsrp = lte.getRsrp();
                        break;
                    }
                }
            } else {
                // Before Android 10 the LTE RSRP is only reachable through the hidden getter.
                Object value = SignalStrength.class.getMethod("getLteRsrp").invoke(signalStrength);
                if (value instanceof Integer) {
                    rsrp = (Integer) value;
                }
            }
            if (rsrp == Integer.MAX_VALUE || rsrp < -140 || rsrp > -44) {
                return 0;
            }
            return rsrp + 140;
        } catch (Exception e) {
            Log.e(TAG, "getLteSignalStrength " + e.getMessage());
            return 0;
        }
    }
}
