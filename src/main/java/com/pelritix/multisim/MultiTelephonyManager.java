/*
 * Base for per-slot SIM access. It holds the Context, the system TelephonyManager, and two
 * PhoneStateListeners that forward signal changes to one OnSignalChange callback, tagged with slot
 * 0 or 1. listen() and stopListen() set the event mask to LISTEN_SIGNAL_STRENGTHS or LISTEN_NONE,
 * then call the subclass's implementTelephony, which registers both listeners with that mask. The
 * ByHack helpers find a public method by name that takes one int, call it with the slot and
 * convert the result. They wrap any failure in a plain Exception, which subclasses catch to fall
 * back to the defaults here.
 */
package com.pelritix.multisim;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A wrapper for the {@link TelephonyManager} class
 */
public abstract class MultiTelephonyManager {

    /**
     * Compared with the runtime class name of telephonyManager to decide between reusing it and
     * constructing a new instance.
     */
    public static final String TELEPHONY_MANAGER = "android.telephony.TelephonyManager";
    public TelephonyManager telephonyManager;
    public Context context;
    public OnSignalChange onSignalChange;
    /**
     * Event mask that implementTelephony reads; it stays 0 until listen or stopListen sets it.
     */
    public int listen;

    /**
     * Created once and then reused, so a later stopListen unregisters the same objects that listen
     * registered.
     */
    public PhoneStateListener phoneStateSlot1;
    public PhoneStateListener phoneStateSlot2;

    public MultiTelephonyManager(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getListen() {
        return listen;
    }

    public void setListen(int listen) {
        this.listen = listen;
    }

    public String getImei(int slot) {
        String imeiSIM = "";
        try {
            // A failed lookup leaves ""; a successful call that returns null gives null instead.
            imeiSIM = getImeiByHack("getDeviceId", slot, TELEPHONY_MANAGER);
        } catch (Exception ignored) {

        }
        return imeiSIM;
    }

    public int getNetworkType(int slot) {
        return -1;
    }

    public boolean isSIMReady(int slot) {
        return false;
    }

    public String getOperatorName(int slot) {
        return "";
    }

    /**
     * Replaces both listeners unconditionally, so callers check for null first. Each listener
     * reads the onSignalChange field when it fires, so a later listen() with a new callback
     * redirects both slots without new listeners.
     */
    public final void setPhoneStateListener() {
        phoneStateSlot1 = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                onSignalChange.onStrengthChanged(0, signalStrength);
            }
        };

        phoneStateSlot2 = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                onSignalChange.onStrengthChanged(1, signalStrength);
            }
        };
    }

    public void listen(OnSignalChange onSignalChange) {
        this.onSignalChange = onSignalChange;
        if (phoneStateSlot1 == null || phoneStateSlot2 == null) {
            setPhoneStateListener();
        }
        // Must come before implementTelephony, which reads the mask through getListen().
        setListen(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        implementTelephony();
    }

    public void stopListen() {
        // keep the registered listeners so that they are the ones unregistered
        if (phoneStateSlot1 == null || phoneStateSlot2 == null) {
            setPhoneStateListener();
        }
        setListen(PhoneStateListener.LISTEN_NONE);
        implementTelephony();
    }


    public abstract void implementTelephony();

    public int getNetworkTypeByHack(String methodName, int slot) throws Exception {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod(methodName, int.class);
            Object result = m.invoke(telephonyManager, slot);
            // Parsing toString() accepts any boxed number. A null result throws here and is
            // wrapped like every other failure.
            networkType = Integer.parseInt(result.toString());
        } catch (Exception e) {
            throw new Exception("Network Type");
        }
        return networkType;
    }

    public String getImeiByHack(String methodName, int slot, String classFamily) throws Exception {
        String imei = null;
        try {
            Class<?> c;
            Object telephony = null;
            //check if it is self implemented or it is under android.telephony package
            if (classFamily.equalsIgnoreCase(telephonyManager.getClass().getName())) {
                c = Class.forName(classFamily);
            } else {
                c = Class.forName(classFamily);
                Constructor<?> ct = c.getConstructor(Context.class);
                telephony = ct.newInstance(context);
            }
            Method m = c.getMethod(methodName, int.class);
            Object result;
            if (telephony == null) {
                result = m.invoke(telephonyManager, slot);
            } else {
                result = m.invoke(telephony, slot);
            }
            if (result != null) {
                imei = result.toString();
            }
        } catch (Exception e) {
            throw new Exception(methodName);
        }
        return imei;
    }

    public boolean getSIMStateByHack(String methodName, int slot, String classFamily) throws Exception {
        boolean simState = false;
        try {
            //check if it is self implemented or it is under an Android API family
            Class<?> c;
            Object telephony = null;
            if (classFamily.equalsIgnoreCase(telephonyManager.getClass().getName())) {
                c = Class.forName(classFamily);
            } else {
                c = Class.forName(classFamily);
                Constructor<?> ct = c.getConstructor(Context.class);
                telephony = ct.newInstance(context);
            }
            Method m = c.getMethod(methodName, int.class);
            Object result;
            if (telephony == null) {
                result = m.invoke(telephonyManager, slot);
            } else {
                result = m.invoke(telephony, slot);
            }
            if (result != null) {
                int simStateCode = Integer.parseInt(result.toString());
                // A locked card still counts as ready. For example, 5 (SIM_STATE_READY) or 2
                // (SIM_STATE_PIN_REQUIRED) gives true, while 1 (SIM_STATE_ABSENT) gives false; a
                // null result also leaves false.
                simState = (simStateCode == TelephonyManager.SIM_STATE_READY ||
                        simStateCode == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                        simStateCode == TelephonyManager.SIM_STATE_PUK_REQUIRED);
            }
        } catch (Exception e) {
            throw new Exception(methodName);
        }
        return simState;
    }

    public String getOperatorNameByHack(String methodName, int slot, String classFamily) throws Exception {
        String operName = "";
        try {
            Class<?> c;
            Object telephony = null;
            //check if it is self implemented or it is under an Android API family
            if (classFamily.equalsIgnoreCase(telephonyManager.getClass().getName())) {
                c = Class.forName(classFamily);
            } else {
                c = Class.forName(classFamily);
                Constructor<?> ct = c.getConstructor(Context.class);
                telephony = ct.newInstance(context);
            }
            Method m = c.getMethod(methodName, int.class);
            Object result;
            if (telephony == null) {
                result = m.invoke(telephonyManager, slot);
            } else {
                result = m.invoke(telephony, slot);
            }
            // Unlike the sibling helpers there is no null check, so a null result ends as the
            // "Network Operator" exception and subclasses fall back.
            operName = result.toString();
        } catch (Exception e) {
            throw new Exception("Network Operator");
        }
        return operName;
    }
}
