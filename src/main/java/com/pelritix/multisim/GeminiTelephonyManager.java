/*
 * Reads the device id, network type, SIM state and operator name for one SIM slot by calling the
 * "Gemini" variants of TelephonyManager methods through reflection, passing the slot number as
 * their int argument. When the reflective lookup or call fails, each getter falls back to the
 * superclass default. Signal listening calls listenGemini on the system TelephonyManager once for
 * slot 0 and once for slot 1. Those calls use the two listener fields and the event mask that the
 * base class prepares in listen() and stopListen().
 */
package com.pelritix.multisim;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class GeminiTelephonyManager extends MultiTelephonyManager {

    /**
     * Reassigned on every getSignalStrengthForSIM call, so it holds only the method found by the
     * most recent lookup.
     */
    public Method getSignalStrength;

    public GeminiTelephonyManager(Context context) {
        super(context);
    }

    @Override
    public String getImei(int SLOT_ID) {
        String imeiSIM = "";
        try {
            // If the runtime class of the system manager has this exact name, the Gemini method is
            // invoked on that manager; otherwise getImeiByHack builds a new instance through a
            // Context constructor.
            imeiSIM = getImeiByHack("getDeviceIdGemini", SLOT_ID, "android.telephony.TelephonyManager");
        } catch (Exception e) {
            // The base version tries plain getDeviceId(int) and yields "" if that also throws.
            imeiSIM = super.getImei(SLOT_ID);
        }
        return imeiSIM;
    }

    @Override
    public int getNetworkType(int SLOT_ID) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = getNetworkTypeByHack("getNetworkTypeGemini", SLOT_ID);
        } catch (Exception e) {
            // The base default is -1, not NETWORK_TYPE_UNKNOWN, so callers see -1 when the Gemini
            // lookup fails.
            networkType = super.getNetworkType(SLOT_ID);
        }
        return networkType;
    }

    @Override
    public boolean isSIMReady(int SLOT_ID) {
        boolean isSimReady = false;
        try {
            isSimReady = getSIMStateByHack("getSimStateGemini",
                    SLOT_ID, "android.telephony.TelephonyManager");
        } catch (Exception e) {
            // The base default is false, so a failed lookup reads as "not ready".
            isSimReady = super.isSIMReady(SLOT_ID);
        }
        return isSimReady;
    }

    @Override
    public String getOperatorName(int SLOT_ID) {
        String operName = "";
        try {
            operName = getOperatorNameByHack("getSimOperatorNameGemini", SLOT_ID,
                    "android.telephony.TelephonyManager");
        } catch (Exception e) {
            // The base default is "", the same value a caller gets when nothing is found.
            operName = super.getOperatorName(SLOT_ID);
        }
        return operName;
    }

    @Override
    public void implementTelephony() {
        // Slot 0 is registered first; if that throws, slot 1 is skipped, and any failure is
        // discarded without reaching the caller.
        try {
            getSignalStrengthForSIM(context, "listenGemini", phoneStateSlot1, 0, getListen());
            getSignalStrengthForSIM(context, "listenGemini", phoneStateSlot2, 1, getListen());
        } catch (Exception ignored) {

        }
    }

    /**
     * The reflected method takes (listener, events, slot), so listen goes second and subscription
     * third. For example, slot 1 with LISTEN_SIGNAL_STRENGTHS becomes listenGemini(listener,
     * LISTEN_SIGNAL_STRENGTHS, 1). Any reflection error is rethrown as a plain Exception with the
     * message "Listener".
     */
    public final void getSignalStrengthForSIM(Context context, String methodName, PhoneStateListener phoneStateListener,
                                              int subscription, int listen) throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks on the runtime class of the service, so getMethod also finds public methods it
            // inherits.
            Class<?> c = Class.forName(telephony.getClass().getName());
            getSignalStrength = c.getMethod(methodName, PhoneStateListener.class, int.class, int.class);
            Object[] parameters = new Object[3];
            parameters[0] = phoneStateListener;
            parameters[1] = listen;
            parameters[2] = subscription;
            getSignalStrength.invoke(telephony, parameters);
        } catch (Exception e) {
            throw new Exception("Listener");
        }
    }
}
