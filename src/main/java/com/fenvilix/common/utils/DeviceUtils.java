/*
 * Gathers device identity and telephony details: IMEI for each SIM slot, MEID, serial number, MAC
 * address, model name, operator and phone type, plus access to a private preferences file. On
 * Android Q and later the IMEI, MEID and serial getters read values kept by SettingsAdapter
 * instead of querying the system. On older versions they query TelephonyManager or system
 * properties and note the gathering method in SettingsAdapter. getSavedDeviceIdentifier chains the
 * identifier getters into one fallback sequence that never returns null.
 */
package com.fenvilix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public class DeviceUtils {
    /**
     * Name of the private SharedPreferences file that getPrefs opens and getKeyValue reads.
     */
    public static final String prefsFileName = "SuperheroPrefsFile";

    /**
     * getPrefs
     *
     * @param context action context
     * @return SharedPreferences
     */
    public static SharedPreferences getPrefs(final Context context) {
        // Going through the application context makes the result independent of which component's
        // context was passed in.
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when the device reports no phone radio (PHONE_TYPE_NONE); a missing
     * telephony service throws NullPointerException here.
     */
    public static boolean getDeviceConnection(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceIMEI(Context context) {
        SettingsAdapter sa = new SettingsAdapter(context);

        // From Q onward the value comes from SettingsAdapter storage instead of the system, and no
        // gathering method is recorded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return sa.getImei();
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // Only the first SIM slot (index 0) is read; a value is accepted only when it is
            // exactly 15 characters long, and any other length falls through to return null.
            try {
                // There are three branches: O and later use getImei, while older GSM-type and
                // older CDMA phones both use getDeviceId on slot 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String imei = tm.getImei(0);
                    Log.d("DeviceUtils settings", "imei: " + imei);
                    if (TextUtils.isEmpty(imei)) return null;
                    if (imei.length() == 15) {
                        sa.setDeviceIdGatheringMethod("System Call");
                        return imei;
                    }
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String imeiGsm = tm.getDeviceId(0);
                    Log.d("DeviceUtils imei cdma", "device id: " + imeiGsm);
                    if (TextUtils.isEmpty(imeiGsm)) return null;
                    if (imeiGsm.length() == 15) {
                        sa.setDeviceIdGatheringMethod("System Call");
                        return imeiGsm;
                    }
                } else {
                    if (tm.getDeviceId(0) == null) return null;
                    String imeiCdma = tm.getDeviceId(0);
                    if (TextUtils.isEmpty(imeiCdma)) return null;
                    if (imeiCdma.length() == 15) {
                        sa.setDeviceIdGatheringMethod("system call");
                        return imeiCdma;
                    }
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e("DeviceUtils", se.toString());
            }
            return null;
        }
    }

    /**
     * Follows the same flow as getDeviceIMEI but for the second SIM slot (index 1), with the same
     * Q cutoff and 15-character rule.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIMEI2(Context context) {
        SettingsAdapter sa = new SettingsAdapter(context);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return sa.getImei2();
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String imei2 = tm.getImei(1);
                    Log.d("DeviceUtils settings", "imei2: " + imei2);
                    if (TextUtils.isEmpty(imei2)) return null;
                    if (imei2.length() == 15) {
                        sa.setDeviceIdGatheringMethod("System Call");
                        return imei2;
                    }
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String imei2Cdma = tm.getDeviceId(1);
                    Log.d("DeviceUtils imei2 cdma", "device id: " + imei2Cdma);
                    if (TextUtils.isEmpty(imei2Cdma)) return null;
                    if (imei2Cdma.length() == 15) {
                        sa.setDeviceIdGatheringMethod("System Call");
                        return imei2Cdma;
                    }
                } else {
                    if (tm.getDeviceId(1) == null) return null;
                    String imeiCdma2 = tm.getDeviceId(1);
                    if (TextUtils.isEmpty(imeiCdma2)) return null;
                    if (imeiCdma2.length() == 15) {
                        sa.setDeviceIdGatheringMethod("System Call");
                        return imeiCdma2;
                    }
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                Log.e("DeviceUtils", se.toString());
            }
            return null;
        }
    }

    /**
     * Below Q it returns TelephonyManager.getDeviceId() for the default slot without the
     * 15-character check; a SecurityException yields null.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            SettingsAdapter sa = new SettingsAdapter(context);
            return sa.getImei();
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                assert tm != null;
                return tm.getDeviceId();
            } catch (SecurityException se) {
                se.printStackTrace();
                return null;
            }
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceMEID(Context context) {
        SettingsAdapter sa = new SettingsAdapter(context);

        // On Q and later the stored MEID is preferred, and the stored IMEI is returned when no
        // MEID has been saved.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(sa.getMeid()))
                return sa.getMeid();
            else
                return sa.getImei();
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                return null;
            }

            try {
                // Below Q, getMeid is tried first on O and later; otherwise only CDMA phones fall
                // back to getDeviceId. No length check applies, and GSM-type phones before O get
                // null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !TextUtils.isEmpty(tm.getMeid())) {
                    Log.d("DeviceUtils meid", tm.getMeid());
                    sa.setDeviceIdGatheringMethod("System Call");
                    return tm.getMeid();
                }
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && !TextUtils.isEmpty(tm.getDeviceId())) {
                    Log.d("DeviceUtils cdma", tm.getDeviceId());
                    sa.setDeviceIdGatheringMethod("System Call");
                    return tm.getDeviceId();
                }
                return null;
            } catch (SecurityException se) {
                Log.e("DeviceUtils", se.toString());
                return null;
            }
        }
    }

    /**
     * Returns the Wi-Fi MAC address, or null if it cannot be read.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceMacAddress(Context context) {
        // Every failure, including a missing Wi-Fi service caught through requireNonNull, is
        // reported as null.
        try {
            Context appContext = context.getApplicationContext();
            WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            Objects.requireNonNull(manager);
            WifiInfo info = manager.getConnectionInfo();

            return info.getMacAddress();
        } catch (Exception macErr) {
            macErr.printStackTrace();
            return null;
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Prefixes the manufacturer unless the model already starts with it, then upper-cases the
     * first letter: manufacturer "acme" with model "X1" gives "Acme X1", while model "acme X1"
     * only gains the capital.
     */
    public static String getDeviceName() {
        String manufacturer = getDeviceManufacturer();
        String model = getDeviceModel();
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        // A string of one character or none is left unchanged.
        if (model.length() > 1) {
            model = model.substring(0, 1).toUpperCase() + model.substring(1);
        }

        return model;
    }

    @SuppressLint({"MissingPermission", "HardwareIds", "NewApi", "PrivateApi"})
    public static String getDeviceSerial(Context context) {
        SettingsAdapter sa = new SettingsAdapter(context);

        // From Q onward the stored serial number is returned without touching system properties.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return sa.getSerialNumber();
        } else {
            try {
                // The gathering method is recorded before the lookup, so it is set even when no
                // serial is found.
                sa.setDeviceIdGatheringMethod("System Call");
                try {
                    // android.os.SystemProperties is not public API, so its static get(String) is
                    // reached by reflection; invoke receives the Class object, which a static
                    // method ignores.
                    @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);

                    // Try the known system properties in turn until one yields a serial
                    String serial = (String) get.invoke(c, "gsm.sn1");
                    assert serial != null;
                    if (serial.isEmpty())
                        serial = (String) get.invoke(c, "ril.serialnumber");
                    assert serial != null;
                    if (serial.isEmpty())
                        serial = (String) get.invoke(c, "ro.serialno");
                    assert serial != null;
                    if (serial.isEmpty())
                        serial = (String) get.invoke(c, "sys.serialnumber");
                    assert serial != null;
                    if (serial.isEmpty())
                        serial = (String) get.invoke(c, "ro.boot.serialno");
                    assert serial != null;
                    // Build.SERIAL is the last resort; if every source is empty the method returns
                    // null rather than "".
                    if (serial.isEmpty()) serial = Build.SERIAL;

                    if (serial.isEmpty()) {
                        return null;
                    }
                    return serial;
                } catch (Exception err) {
                    err.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                return Build.SERIAL;
            }
        }
    }

    public static TimeZone getDeviceTimeZone(Context context) {
        try {
            // The system configuration is read to get the locale for Calendar; any exception falls
            // back to the JVM default time zone.
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            return (Calendar.getInstance(config.locale).getTimeZone());
        } catch (Exception ex) {
            return TimeZone.getDefault();
        }
    }

    public static String getKeyValue(Context context, final String key) {
        SharedPreferences pref = getPrefs(context);
        // A missing key yields "" rather than null.
        return pref.getString(key, "");
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Throws NullPointerException when no telephony service is available.
        Objects.requireNonNull(tm);
        // Falls back to the SIM operator name, then to "". The result is XML-escaped, e.g. "A&B"
        // becomes "A&amp;B".
        String networkOperatorName = tm.getNetworkOperatorName();
        if (TextUtils.isEmpty(networkOperatorName))
            networkOperatorName = tm.getSimOperatorName();

        if (networkOperatorName == null)
            networkOperatorName = "";

        return CharEncoding.replaceEscapeChars(networkOperatorName);
    }

    /**
     * For example, a release string of "10" gives "Android 10".
     */
    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A null manager maps to -1, and unknown codes fall through the switch, so both end up as
        // "NONE".
        int nPhoneType = tm == null ? -1 : tm.getPhoneType();
        switch (nPhoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
        }

        return "NONE";
    }

    /**
     * Tries IMEI, second-slot IMEI, serial, then MEID, moving on while the value is null, empty or
     * the text "null" in any case. If all of them fail it returns "", so callers never get null.
     */
    public static String getSavedDeviceIdentifier(Context context) {
        String identifier = DeviceUtils.getDeviceIMEI(context);
        if (identifier == null || TextUtils.isEmpty(identifier) || identifier.equalsIgnoreCase("null"))
            identifier = DeviceUtils.getDeviceIMEI2(context);
        if (identifier == null || TextUtils.isEmpty(identifier) || identifier.equalsIgnoreCase("null"))
            identifier = DeviceUtils.getDeviceSerial(context);
        if (identifier == null || TextUtils.isEmpty(identifier) || identifier.equalsIgnoreCase("null"))
            identifier = DeviceUtils.getDeviceMEID(context);
        if (identifier == null || TextUtils.isEmpty(identifier) || identifier.equalsIgnoreCase("null"))
            identifier = "";

        return identifier;
    }
}
