/*
 * Collects a snapshot of device identity, battery, telephony, memory, CPU and storage readings and
 * keeps each as a display string on a shared instance. Callers take the instance from getInstance
 * and call fetchDeviceInfo with a Context. That call builds the battery intent, the
 * TelephonyManager and helpers, then runs the set methods in a fixed order, and callers read the
 * values through the getters afterwards. Most set methods catch their own exceptions and store
 * null. Storage comes from app files dirs, /sys/class/block and /proc/self/mountinfo, RAM from
 * /proc/meminfo and ActivityManager, and CPU load from two /proc/stat samples 360 ms apart, so a
 * fetch blocks.
 */
package com.pelritix.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelritix.util.AppUtils;
import com.pelritix.util.DeviceStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Locale;

public class DeviceInfo {

    public static final String TAG = "DeviceInfo";
    public ResultListener mListener;

    /**
     * Created lazily by getInstance and reused, so every value field keeps whatever the last
     * fetchDeviceInfo call stored until a later call overwrites it.
     */
    public static DeviceInfo mInstance;

    public Context mContext;
    /**
     * Each value field below is filled by its matching set method during fetchDeviceInfo and read
     * through the getters near the end of the class. A field holds null when its setter caught an
     * exception, and some setters keep the previous value when the platform reports a case they do
     * not map.
     */
    public String mDeviceImei = null;          // Device Imei1
    public String mDeviceMake = null;          // Device Make
    public String mDeviceOs = null;            // Device OS
    public String mDeviceModel;                // Device Model
    public String mDeviceName = null;          // Device Name
    public boolean isDeviceRooted = false;
    public String mMarketName;                 // Device Market Name
    public String mDevicePlatform;
    public String mDeviceImei2 = null;         // Device Imei2
    public String mDeviceBatteryHealth = null;         // Device Battery Health Parameters
    public String mDeviceUpTime = null;                // Device Up time
    public String mDeviceBatteryLevel;                 // Device Battery Level
    public String mDeviceRoamingStatus = null;         // Device Roaming status
    public String mDeviceNetworkType = null;           // Device Network Type like GSM or CDMA
    public String mDeviceNetworkClass = null;          // Device Network type class like 2G,3G,4G
    public String mDeviceOperator = null;              // Device Network Operator
    public String mDeviceOperatorName = null;          // Device set operator name
    public String mDeviceBatteryTemperature = null;    // Device  Battery Temperature
    public String mDeviceCpuUsage = null;              // Device CPU Usage
    public String mDeviceTotalDiskSpace = null;        // Device Total Disk Space
    public String mDeviceUsedDiskSpace = null;         // Device Used Disk Space
    public String mDeviceFreeDiskSpace = null;         // Device Free Disk Space
    public String mDevicePercentDiskUsage = null;      // Devices Disk Usage In Percent
    public String mDeviceAvailableRAM;              // Device Available RAM
    public String mDeviceRAMSize;                   // Device Total RAM Size
    public String mDeviceFreePercentRAM;            // Device Free RAM In Percent
    public String mDeviceSIMState = null;              //Device Sim State

    /**
     * Sticky ACTION_BATTERY_CHANGED intent captured once per fetch; battery health, level and
     * temperature are all read from this one snapshot, so they stay the same until fetchDeviceInfo
     * runs again.
     */
    public Intent batteryIntent;
    /**
     * Shared by the telephony setters and reassigned by setDeviceIMEI1 when the permission is
     * granted. When it is null, getSimState returns null and the setters that call it directly end
     * in their catch blocks and store null.
     */
    public TelephonyManager telephonyMgr;
    public SDKPermissionHandler sdkPermissionHandler;
    /**
     * Used only on releases below API 26, to read the second slot's device ID in setDeviceIMEI2.
     */
    public TelephonyInfo tel;

    public DeviceStatus deviceStatus;

    public DeviceInfo() {
    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards; its
     * values exist only after fetchDeviceInfo has run on it.
     */
    public static DeviceInfo getInstance() {

        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }

    /**
     * Fills the value fields for the given Context in two stages: the first block builds the
     * shared handles and the second runs the setters, which read those handles. A failure in the
     * first block is swallowed, so setters that need a handle that was not built end in their own
     * catch and record null. Because setDeviceCpuUsage pauses between two /proc/stat samples, this
     * call blocks for at least that pause.
     */
    public void fetchDeviceInfo(Context context) {

        try {
            mContext = context;
            sdkPermissionHandler = new SDKPermissionHandler();
            // Registering with a null receiver registers nothing and just returns the current
            // sticky battery intent, or null when none has been broadcast yet.
            batteryIntent = mContext.getApplicationContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceStatus = new DeviceStatus();
            tel = new TelephonyInfo(mContext);
        } catch (Exception e) {
        }

        // Order matters here. setDeviceIMEI1 must run before setDeviceIMEI2, which compares
        // against mDeviceImei on older releases. setDeviceIMEI1 also recreates the permission
        // handler and TelephonyManager that later setters use. An exception that escapes a setter,
        // such as a non-IO error in the root check, skips every setter after it.
        try {

            setDeviceIMEI1();
            setDeviceMake();
            setDeviceOs();
            setDeviceModel();
            setMarketName();
            setDeviceName();
            checkDeviceIsRootedorNot();
            setDevicePlatform();
            setDeviceIMEI2();
            setDeviceBatteryHealth();
            setDeviceUpTime();
            setBatteryLevel();
            setDeviceRoamingStatus();
            setDeviceNetworkType();
            setDeviceNetworkClass();
            setDeviceSimState();
            setDeviceOperator();
            setDeviceOperatorName();
            setDeviceRAMSize();
            setDeviceBatteryTemperature();
            // Samples /proc/stat twice with a 360 ms pause, so this step alone takes at least that
            // long.
            setDeviceCpuUsage();
            setDeviceTotalDiskSpace();
            setDeviceUsedDiskSpace();
            setDeviceFreeDiskSpace();
            setDevicePercentDiskUsage();
            setDeviceAvailableRAM();
            setDeviceFreePercentRAM();
            // The SIM state is computed a second time here and the earlier value is simply
            // overwritten with the current state.
            setDeviceSimState();

        } catch (Exception e) {
        }

    }

    /**
     * This Listener to be used in order to notify the
     * View to update its current state
     *
     * @param listener
     */
    public void setListener(ResultListener listener) {
        mListener = listener;

    }


    /**
     * Method to check the Device is Rooted Or Not
     */
    public final void checkDeviceIsRootedorNot() {
        // Treats the device as rooted when a process named su can be started at all; the process
        // is destroyed at once without running any command. Only IOException, which exec throws
        // when no su binary can be found, marks the device as not rooted.
        try {
            Process process = Runtime.getRuntime().exec("su");
            isDeviceRooted = true;
            process.destroy();
        } catch (IOException e) {
            isDeviceRooted = false;
        }

    }


    /**
     * Method to set the Device Market Name
     * from Shared Prefs, falling back to AppUtils
     */
    public final void setMarketName() {
        try {
            AppUtils appUtils = new AppUtils(mContext);
            // A stored MARKET_NAME preference wins; the default NA, compared case-insensitively,
            // means nothing is stored and triggers the AppUtils lookup.
            mMarketName = appUtils.getPrefString("MARKET_NAME", "NA");
            if (mMarketName.equalsIgnoreCase("NA")) {
                mMarketName = appUtils.getMarketName();
            }

        } catch (Exception e) {
            mMarketName = null;
        }
    }

    /**
     * Method to set the DeViCE Model
     */
    public final void setDeviceModel() {
        try {
            mDeviceModel = android.os.Build.MODEL;
        } catch (Exception e) {
            mDeviceModel = null;
        }
    }

    /**
     * Method to set the Android Version in Os Parameter
     */
    public final void setDeviceOs() {
        try {
            mDeviceOs = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            mDeviceOs = null;
        }
    }


    /**
     * Method to set the DEvice Make
     */
    public final void setDeviceMake() {
        try {
            mDeviceMake = Build.MANUFACTURER;
        } catch (Exception e) {
            mDeviceMake = null;
        }
    }

    /**
     * Method To fetch the Device Name Fron Settings
     */
    public final void setDeviceName() {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            // Reads the device_name key from global settings, which yields null when the key is
            // absent.
            mDeviceName = Settings.Global.getString(resolver, "device_name");
        } catch (Exception e) {
            mDeviceName = null;
        }
    }

    /**
     * Fetch Device Imei1
     */
    @SuppressLint("MissingPermission")
    public final void setDeviceIMEI1() {
        try {
            sdkPermissionHandler = new SDKPermissionHandler();
            // Without READ_PHONE_STATE nothing is read, and mDeviceImei keeps its previous value,
            // which is null on the first fetch.
            if (sdkPermissionHandler.isPermissionGranted(mContext, Manifest.permission.READ_PHONE_STATE)) {
                telephonyMgr = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                // From API 26 the slot-specific getImei(0) is used; older releases use getDeviceId
                // for the default slot. Any exception, such as a SecurityException from the
                // platform, stores null.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mDeviceImei = telephonyMgr.getImei(0);
                } else {
                    mDeviceImei = telephonyMgr.getDeviceId();
                }
            }

        } catch (Exception e) {
            mDeviceImei = null;
        }
    }

    /**
     * Fetch Device Imei2
     */
    @SuppressLint("MissingPermission")
    public final void setDeviceIMEI2() {
        try {
            // Relies on sdkPermissionHandler and telephonyMgr prepared earlier in fetchDeviceInfo;
            // if either is null, the NullPointerException is caught and null is stored.
            if (sdkPermissionHandler.isPermissionGranted(mContext, Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mDeviceImei2 = telephonyMgr.getImei(1);
                } else {
                    // TelephonyInfo does not return null; when no lookup finds the slot it returns
                    // an empty string, which is stored as is unless it equals IMEI1.
                    String getSimId = tel.getDeviceId(1);
                    String imei1 = mDeviceImei;

                    // The second slot is ignored when it reports the first IMEI again
                    if (imei1 != null && imei1.equals(getSimId)) {
                        mDeviceImei2 = null;

                    } else {
                        mDeviceImei2 = getSimId;
                    }

                }
            }

        } catch (Exception ex) {
            mDeviceImei2 = null;
        }
    }

    /**
     * Method to set the Platform
     * Android to be set
     */
    public final void setDevicePlatform() {
        try {
            mDevicePlatform = "Android";
        } catch (Exception e) {
            mDevicePlatform = null;
        }
    }

    /**
     * Method to set the device Battery Health
     * </p>
     * Parameters 1-Unknown, 2-Good, 3-overheat, 4-Dead, 5-Voltage, 6-Unspecified Failure,7-Cold
     */
    public final void setDeviceBatteryHealth() {
        try {
            // An absent health extra yields -1. Like any unlisted code, it hits the default branch
            // and leaves the previous label in place.
            int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    mDeviceBatteryHealth = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    mDeviceBatteryHealth = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    mDeviceBatteryHealth = "Overhead";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    mDeviceBatteryHealth = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    mDeviceBatteryHealth = "Over Voltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    mDeviceBatteryHealth = "Unspecified";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    mDeviceBatteryHealth = "Cold";
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            mDeviceBatteryHealth = null;
        }
    }


    /**
     * Method to set the Device Up Time
     */
    public final void setDeviceUpTime() {
        try {
            // uptimeMillis counts milliseconds since boot excluding deep sleep, so the text shows
            // awake time rather than wall time since boot.
            long milliseconds = SystemClock.uptimeMillis();

            // Example: 3,723,000 ms is 3723 seconds, giving seconds 3, minutes 62 % 60 = 2 and
            // hours 1, formatted as 01:02:03. Hours are not wrapped at 24, so 30 hours shows as
            // 30.
            int seconds = (int) (milliseconds / 1000) % 60;
            int minutes = (int) (milliseconds / (1000 * 60)) % 60;
            int hours = (int) (milliseconds / (1000 * 60 * 60));

            // Each branch pads a single-digit part with a leading zero and writes larger values as
            // they are, so hours of 100 or more give three digits.
            if (hours > 9) {
                if (minutes > 9) {
                    if (seconds > 9) {
                        mDeviceUpTime = hours + ":" + minutes + ":" + seconds;
                    } else {
                        mDeviceUpTime = hours + ":" + minutes + ":" + "0" + seconds;
                    }
                } else {
                    if (seconds > 9) {
                        mDeviceUpTime = hours + ":" + "0" + minutes + ":" + seconds;
                    } else {
                        mDeviceUpTime = hours + ":" + "0" + minutes + ":" + "0" + seconds;
                    }
                }
            } else {
                if (minutes > 9) {
                    if (seconds > 9) {
                        mDeviceUpTime = "0" + hours + ":" + minutes + ":" + seconds;
                    } else {
                        mDeviceUpTime = "0" + hours + ":" + minutes + ":" + "0" + seconds;
                    }
                } else {
                    if (seconds > 9) {
                        mDeviceUpTime = "0" + hours + ":" + "0" + minutes + ":" + seconds;
                    } else {
                        mDeviceUpTime = "0" + hours + ":" + "0" + minutes + ":" + "0" + seconds;
                    }
                }
            }

        } catch (Exception e) {
            mDeviceUpTime = null;
        }
    }

    /**
     * Method to get the Battery Level
     */
    public final void setBatteryLevel() {
        try {
            // Absent extras read as -1, which fails the check below and leaves the level at 0,
            // giving 0%.
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int mBatteryLevel = 0;
            if (level >= 0 && scale > 0) {

                // Scaled to a percentage with integer division: level 150 on a scale of 200 gives
                // 15000 / 200 = 75, stored as 75%.
                mBatteryLevel = (level * 100) / scale;
            }
            mDeviceBatteryLevel = mBatteryLevel + "" + "%";

        } catch (Exception e) {
            mDeviceBatteryLevel = null;
        }
    }

    /**
     * Method to fet the Device Roaming Status
     * Roaming /Not Roaming
     */
    public final void setDeviceRoamingStatus() {
        try {
            // Any exception, including one from a null telephonyMgr, stores null instead of either
            // label.
            if (telephonyMgr.isNetworkRoaming()) {
                mDeviceRoamingStatus = "Roaming";
            } else {
                mDeviceRoamingStatus = "Not Roaming";
            }

        } catch (Exception e) {
            mDeviceRoamingStatus = null;
        }
    }

    /**
     * Method to get the Network Type like Cdma/GSm etc
     */

    public final void setDeviceNetworkType() {
        try {
            // Phone types other than CDMA, GSM and NONE, such as SIP, hit the default and leave
            // the previous value.
            int phoneType = telephonyMgr.getPhoneType();
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    mDeviceNetworkType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    mDeviceNetworkType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    mDeviceNetworkType = "NONE";
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            mDeviceNetworkType = null;
        }
    }

    /**
     * Method to fetch the Device Total RAM
     */
    public final void setDeviceRAMSize() {
        try {

            // getTotalRAM returns whole megabytes, so multiplying by 1024 gives the kilobytes
            // convertToMem expects: 3710 MB becomes 3,799,040 KB and then 3.6 GB.
            double totalRamSize = getTotalRAM() * 1024;
            mDeviceRAMSize = convertToMem(totalRamSize);

        } catch (Exception e) {
            mDeviceRAMSize = null;
        }
    }

    /**
     * Method to get the Device AvailableRam
     */
    public final void setDeviceAvailableRAM() {
        try {
            // Same unit handling as for total RAM: getAvailableRAM truncates availMem to whole
            // megabytes, and this line turns that back into kilobytes.
            double avl = getAvailableRAM() * 1024;
            mDeviceAvailableRAM = convertToMem(avl);

        } catch (Exception e) {
            mDeviceAvailableRAM = null;
        }
    }

    /**
     * Method to Set the Free Ram In Percent
     */
    public final void setDeviceFreePercentRAM() {
        try {
            // When getTotalRAM returns 0, the integer division in getFreeRamPercentage throws
            // ArithmeticException, which lands here and stores null.
            mDeviceFreePercentRAM = getFreeRamPercentage() + " %";

        } catch (Exception e) {
            mDeviceFreePercentRAM = null;
        }
    }

    /**
     * 2G,3G,4G Type Of Device
     */
    public final void setDeviceNetworkClass() {
        try {
            // Radio technologies not listed, including any newer ones, are labelled Unknown rather
            // than left unchanged.
            int networkClass = telephonyMgr.getNetworkType();
            switch (networkClass) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    mDeviceNetworkClass = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    mDeviceNetworkClass = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    mDeviceNetworkClass = "4G";
                    break;
                default:
                    mDeviceNetworkClass = "Unknown";
                    break;
            }

        } catch (Exception e) {
            mDeviceNetworkClass = null;
        }
    }


    /**
     * Method to set the Operator
     */
    public final void setDeviceOperator() {
        try {
            // Only a Ready SIM gets an operator code and any other state clears it. A null state,
            // as when telephonyMgr is null, leaves the previous value untouched.
            String operator = getSimState();
            if (operator != null) {
                if (operator.equals("Ready")) {
                    // getNetworkOperator returns the registered network's MCC and MNC as one
                    // numeric string.
                    mDeviceOperator = telephonyMgr.getNetworkOperator();
                } else {
                    mDeviceOperator = null;
                }
            }

        } catch (Exception e) {
            mDeviceOperator = null;
        }
    }

    /**
     * Method to set the operator name
     */
    public final void setDeviceOperatorName() {
        try {
            // Reads the display name of the network the device is registered on.
            mDeviceOperatorName = telephonyMgr.getNetworkOperatorName();
        } catch (Exception e) {
            mDeviceOperatorName = null;
        }
    }

    /**
     * Method to Set the Device Battery Temperature
     */
    public final void setDeviceBatteryTemperature() {
        try {
            mDeviceBatteryTemperature = getBatteryTemperature();

        } catch (Exception e) {
            mDeviceBatteryTemperature = null;
        }
    }

    /**
     * method to set the Cpu Usage
     */
    public final void setDeviceCpuUsage() {
        try {

            mDeviceCpuUsage = getCpuUsage();

        } catch (Exception e) {
            mDeviceCpuUsage = null;
        }
    }

    /**
     * Method to set the Device Total Disk Space
     */
    public final void setDeviceTotalDiskSpace() {
        try {

            mDeviceTotalDiskSpace = getTotalDiskSpace();

        } catch (Exception e) {
            mDeviceTotalDiskSpace = null;
        }
    }

    /**
     * Method to set the Device Used Disk Space
     */
    public final void setDeviceUsedDiskSpace() {
        try {

            mDeviceUsedDiskSpace = getUsedDiskSpace();

        } catch (Exception e) {
            mDeviceUsedDiskSpace = null;
        }
    }

    /**
     * Method to Set the Device Free Disk Space
     */
    public final void setDeviceFreeDiskSpace() {
        try {

            mDeviceFreeDiskSpace = getFreeDiskSpace();

        } catch (Exception e) {
            mDeviceFreeDiskSpace = null;
        }
    }

    /**
     * Method to set the device Disk usage percentage
     */
    public final void setDevicePercentDiskUsage() {
        try {

            mDevicePercentDiskUsage = getDeviceDiskPercentUsage();

        } catch (Exception e) {
            mDevicePercentDiskUsage = null;
        }
    }

    public final void setDeviceSignalStrength() {
    }

    public final void setDeviceSimState() {
        try {

            // Stores the label from getSimState, which is null when telephonyMgr is null or the
            // state code is not one it maps.
            mDeviceSIMState = getSimState();

        } catch (Exception e) {
            mDeviceSIMState = null;
        }
    }

    // ========================================================= Functions To Calculate Disk And Memory settings ==============================================

    /**
     * Get the Total Internal MEmory of the Device
     */
    public final long getTotalInternalMemory() {
        try {

            // Returns bytes, or 0 when no separate internal directory is resolved. The presence
            // check and the size lookup each call getInternalDir, so storage is resolved twice.
            if (!isInternalMemoryPresent()) {
                return 0;
            } else {

                return getInternalTotalSpace();
            }
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Check isInternalMemoryPresent
     */
    public final boolean isInternalMemoryPresent() {

        boolean isInternalMemoryPresent = false;
        try {

            // getInternalDir returns null when primary storage cannot be told apart from the
            // external directory, so presence here means a distinct internal volume.
            if (getInternalDir() != null) {

                isInternalMemoryPresent = true;
            }

        } catch (Exception e) {
        }
        return isInternalMemoryPresent;
    }

    /**
     * Get the Internal Total Memory Using internal
     * Directory space
     */
    public final long getInternalTotalSpace() {

        long totalSpace = 0;
        try {
            File iDir = getInternalDir();
            if (iDir != null) {
                // getTotalSpace is in bytes and gives 0 for a path that does not name a partition.
                totalSpace = iDir.getTotalSpace();

            }
        } catch (Exception e) {
        }

        return totalSpace;


    }

    /**
     * Returns the primary storage directory, or null when it
     * reports the same space as the external directory
     */
    @SuppressLint("NewApi")
    public final File getInternalDir() {
        // Starts from the primary shared storage root. The steps below either swap it for a
        // secondary files dir on two listed models, or drop it when it cannot be told apart from
        // external storage.
        File internalDir = Environment.getExternalStorageDirectory();
        File externaldir = null;
        String devModel;
        try {

            externaldir = getExternalDir();
            devModel = Build.MODEL;
            // Workaround for these two models: use the secondary external files dir
            if (devModel.equalsIgnoreCase("Q339") || devModel.equalsIgnoreCase("Micromax Q381")) {
                // getExternalFilesDirs lists the app's directory on each shared volume, primary
                // first, so index 1 is the first secondary volume. With only one entry, the space
                // comparison below runs instead.
                File[] ha = mContext.getExternalFilesDirs(null);
                if (ha.length > 1) {
                    internalDir = ha[1];
                    return internalDir;
                }
            }

            // Equal free and total space on both directories is taken to mean one volume, so null
            // is returned and every internal disk figure becomes 0.
            if (internalDir != null && externaldir != null) {
                boolean freeSpaceEqual = (internalDir.getFreeSpace() == externaldir.getFreeSpace());
                boolean totalSpaceEqual = (internalDir.getTotalSpace() == externaldir.getTotalSpace());
                if (freeSpaceEqual && totalSpaceEqual) {
                    return null;
                }

            }

        } catch (Exception e) {
        }


        return internalDir;
    }

    /**
     * Method to fetch External Dir
     */
    @SuppressLint("NewApi")
    public final File getExternalDir() {

        File externalDir = null;

        try {
            // Index 1 is used only when a second volume is listed and the model is not one of the
            // two handled in getInternalDir. A null entry there, which the platform gives for an
            // unavailable volume, also leads to the sysfs fallback.
            File[] folders = mContext.getExternalFilesDirs(null);
            String devModel = Build.MODEL;
            // These two models are excluded from using the secondary external files dir
            if (folders.length > 1 && !(devModel.equalsIgnoreCase("Q339") || devModel.equalsIgnoreCase("Micromax Q381")))
                externalDir = folders[1];

            // Fallback path: find the SD card's mount point from the kernel's block devices, then
            // let extAboveKitkat map it to another mount of the same volume. A null at either step
            // yields null.
            if (externalDir == null) {
                externalDir = null;

                try {
                    String sdPath = getRemovebleSDCardPath();
                    if (sdPath != null) {
                        sdPath = extAboveKitkat(sdPath);

                    }
                    if (sdPath != null) {
                        externalDir = new File(sdPath);
                    }



                } catch (IOException e) {
                    externalDir = null;
                }

            }


        } catch (Exception e) {
            externalDir = null;
        }


        return externalDir;
    }

    /**
     * get the Removeble Sdcard Path
     */
    public final String getRemovebleSDCardPath() throws IOException {

        try {
            // Each block device appears under /sys/class/block. If the directory cannot be listed,
            // listFiles gives null and the loop throws, which the outer catch turns into null.
            File sdCardRoot = new File("/sys/class/block/");
            // String.matches needs the whole name to match, so this keeps controller entries such
            // as mmcblk0 or mmcblk1 and skips partitions like mmcblk1p1 and two-digit controller
            // numbers.
            File[] controlNum = sdCardRoot.listFiles(new MmcblkFilter("mmcblk\\d$"));
            String controlID = null;
            for (File f : controlNum) {
                // The first controller with a device/scr entry is taken as the removable card;
                // when none has one, null is returned.
                File scr = new File(f, "device/scr");
                if (scr.exists()) {
                    controlID = f.getName();//get the control number
                    break;
                }
            }
            if (controlID == null) {
                return null;
            }
            String partitionID;
            // Partition entries are the controller name plus p and a number. Only the first entry
            // listFiles returns is used, and that order is not defined.
            File[] partitionNum = sdCardRoot.listFiles(new MmcblkFilter(controlID + "p\\d+"));
            if (partitionNum.length > 0) {
                File partition = new File(partitionNum[0], "dev");
                if (partition.exists()) {
                    FileInputStream in = new FileInputStream(partition);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    // The dev file holds the device's major:minor pair as text, which is matched
                    // against the third field of mountinfo below.
                    partitionID = reader.readLine();
                    reader.close();
                } else {
                    partitionID = null;
                }
            } else {
                // With no partitions, the card is read as a whole device through its own dev file.
                File partition = new File(sdCardRoot, controlID + "/dev");
                if (partition.exists()) {
                    FileInputStream in = new FileInputStream(partition);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    partitionID = reader.readLine();
                    reader.close();
                } else {
                    partitionID = null;
                }
            }
            if (partitionID == null) {
                return null;
            }
            // Without /proc/self/mountinfo there is nothing to match against, and null is
            // returned.
            File mount = new File("/proc/self/mountinfo");
            if (mount.exists()) {
                FileInputStream in = new FileInputStream(mount);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                String pathToReturn = null;

                while ((line = reader.readLine()) != null) {
                    // Mountinfo fields start with mount ID, parent ID, major:minor, root and mount
                    // point, so index 2 is the device number and index 4 the path. Lines with
                    // seven or fewer fields are skipped.
                    String split[] = line.split("\\s+"); //split line
                    if (split.length > 6) {
                        // Mounts whose path contains .android_secure or asec are skipped. Among
                        // the rest the last matching line wins, because the loop keeps overwriting
                        // pathToReturn.
                        if (split[2].trim().equalsIgnoreCase(partitionID) && !(split[4].contains(".android_secure") || split[4].contains("asec"))) {
                            // split[4] contains the mount path of the sd card
                            pathToReturn = split[4];
                        }
                    }
                }
                reader.close();
                return pathToReturn;
            }

            return null;

        } catch (Exception e) {
            return null;

        }
    }

    /**
     * Takes the last segment of a mount path and looks for a different mount point with the same
     * ending. For /mnt/media_rw/ABCD-1234 it would pick a line whose path is /storage/ABCD-1234.
     * Returns null when nothing matches or on any read error.
     */
    public final String extAboveKitkat(String extPath) {
        if (extPath == null) return extPath;
        String pathToReturn = null;
        String externalpath = "";
        try {
            // split drops trailing empty strings, so a path ending in a slash still yields the
            // last named segment.
            String[] pathList = extPath.split("/");
            externalpath = pathList[pathList.length - 1];
            File mount = new File("/proc/self/mountinfo");
            if (mount.exists()) {
                FileInputStream in = new FileInputStream(mount);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;

                while ((line = reader.readLine()) != null) {
                    String split[] = line.split("\\s+"); //split line
                    if (split.length > 6) {
                        // endsWith is a plain suffix test, so a longer name ending in the same
                        // characters also matches. The input path itself is excluded, and the last
                        // qualifying line wins.
                        if ((split[4].trim().endsWith(externalpath)) && (!split[4].trim().equalsIgnoreCase(extPath))) {
                            pathToReturn = split[4];
                        }
                    }

                }
                reader.close();
            }
        } catch (Exception e) {
        }

        return pathToReturn;

    }

    /**
     * Get the free Internal Memory
     */
    public final long getAvailableInternalMemory() {
        try {

            if (!isInternalMemoryPresent()) {
                return 0;
            } else {

                return getInternalFreeSpace();
            }
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Calculate the Get Internal
     * Free  Space
     */
    public final long getInternalFreeSpace() {
        long freeSpace = 0;
        try {
            File isDir = getInternalDir();

            // Bytes free on the resolved internal directory, or 0 when none is resolved.
            if (isDir != null) freeSpace = isDir.getFreeSpace();


        } catch (Exception e) {
        }

        return freeSpace;
    }

    /**
     * Get the Battery Tempature
     */
    public final String getBatteryTemperature() {
        String temperature = null;
        try {
            // The extra is in tenths of a degree Celsius and integer division drops the fraction,
            // so 305 becomes 30°C. An absent extra reads -1 and shows as 0°C.
            temperature = (batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1))
                    / 10 + "" + "\u00B0C";
        } catch (Exception e) {

        }
        return temperature;
    }


    /**
     * Integer variant of getBatteryTemperature: whole degrees Celsius, or 0 when the extra is
     * absent or the intent is null.
     */
    public int getBatteryTemp() {
        int temperature = 0;
        try {
            temperature = (batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
            temperature = temperature / 10;
        } catch (Exception e) {

        }
        return temperature;
    }

    /**
     * Get the CPU usage formatted as a percentage
     */
    public final String getCpuUsage() {
        String cpuUsage = null;
        try {
            // The 0 to 1 fraction becomes a two-decimal percentage; Locale.US keeps the separator
            // a dot, so 0.25 becomes 25.00 %. Any exception, such as an unparseable /proc/stat
            // line, leaves null.
            float cpu = readTotalCpuUsage() * 100;
            cpuUsage = String.format(Locale.US, "%.2f", cpu) + " %";


        } catch (Exception e) {
        }

        return cpuUsage;
    }

    /**
     * Do not call this method from the
     * main thread..Developer is responsible
     * for calling this method from ASync
     * task or handler
     */
    public final float readTotalCpuUsage() {


        RandomAccessFile reader = null;

        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            // Splitting on single spaces keeps an empty token after cpu, because the aggregate
            // line has two spaces there. Index 2 is therefore user, 3 nice, 4 system, 5 idle, 6
            // iowait, 7 irq and 8 softirq.
            String[] toks = load.split(" ");

            long idle1 = Long.parseLong(toks[5]);
            // Busy time is every read counter except idle. The counters are cumulative since boot,
            // so only the difference between the two samples is meaningful.
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);


            try {
                // The 360 ms pause is the measuring window; a shorter window counts fewer ticks
                // and gives a coarser ratio.
                Thread.sleep(360);
            } catch (Exception e) {
                // Measure anyway if the wait is interrupted
            }

            // Rewinding to offset 0 makes procfs regenerate the file, so readLine returns the
            // refreshed first line.
            reader.seek(0);
            load = reader.readLine();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // Example: busy rising from 1000 to 1090 and idle from 5000 to 5270 gives 90 / (6360 -
            // 6000) = 0.25.
            float cpuUse = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
            // Clamping keeps the result within 0 to 1 when the counters move oddly between
            // samples.
            if (cpuUse < 0) cpuUse = 0.00f;
            if (cpuUse > 1) cpuUse = 1.00f;

            return cpuUse;
        } catch (IOException ex) {
            // An IOException, as when /proc/stat cannot be opened, reports 0 usage. Parse errors
            // are not caught here and reach getCpuUsage.
            return 0;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }


            } catch (IOException e) {

            }


        }
    }

    /**
     * Method to get the Device Total Disk space
     */

    public final String getTotalDiskSpace() {
        String size = null;

        try {
            // getInternalTotalSpace is in bytes, so dividing by 1024 gives the kilobytes
            // convertToMem expects.
            size = convertToMem((double) getInternalTotalSpace() / 1024);
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Method to get the device used disk Space
     */
    public final String getUsedDiskSpace() {

        String size = null;
        long used = 0;

        try {
            // Used space is total minus free, and each call resolves the internal directory
            // separately, so the two sizes come from separate readings.
            used = getInternalTotalSpace() - getInternalFreeSpace();
            size = convertToMem((double) used / 1024);
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Method to get the Device free Disk Space
     */
    public final String getFreeDiskSpace() {

        String freeSpace = null;
        try {
            // Free bytes are converted to kilobytes for display.
            freeSpace = convertToMem((double) getInternalFreeSpace() / 1024);
        } catch (Exception e) {
        }
        return freeSpace;
    }

    /**
     * Method to convert a size in KB to
     * KB MB or GByte
     */
    public final String convertToMem(Double usedInKB) {
        String spaceStr = "";
        // DecimalFormat built from a pattern uses the default locale's symbols and half-even
        // rounding, so 1.25 GB shows as 1.2 GB and the decimal separator can be a comma.
        DecimalFormat df1 = new DecimalFormat("###.#");
        DecimalFormat df2 = new DecimalFormat("###");

        // Example: 62,500,000 KB shows as 59.6 GB and 2048 KB as 2 MB. Values up to 1024 KB keep
        // the raw double, so 0 prints as 0.0 KB.
        if (usedInKB > 1048576) {//1GB
            spaceStr = df1.format(usedInKB / 1048576) + " GB";
        } else if (usedInKB > 1024) {
            spaceStr = df2.format(usedInKB / 1024) + " MB";
        } else {
            spaceStr = usedInKB + " KB";

        }
        return spaceStr;
    }

    /**
     * Method to get the Disk usage Value in percent
     */
    public final String getDeviceDiskPercentUsage() {

        String diskPercent =null;
       try {
           // Both sizes are converted to kilobytes. The variable named usedSpace holds the total
           // and is passed to getProgress as its total.
           double freeSpaceF = (double) getInternalFreeSpace() / 1024;
           double usedSpace = (double) getInternalTotalSpace() / 1024;
           // Example: 100 GB total and 25 GB free give 75%.
           diskPercent = getProgress(usedSpace, freeSpaceF) + "%";
       }catch(Exception e){

       }

        return diskPercent;
    }

    /**
     * Returns the used percentage, truncated toward zero: total 100 and free 33.3 give 66.7 and so
     * 66. A zero total makes 0 / 0 NaN, which casts to 0.
     */
    public final int getProgress(double totalSpace, double freeSpace) {
        return (int) (((totalSpace - freeSpace) / totalSpace) * 100);
    }

    /**
     * Method to get the Total RAM
     */
    public final int getTotalRAM() {
        try {
            // The first line of /proc/meminfo is the MemTotal line, such as MemTotal: 3800000 kB.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            String load = reader.readLine();


            // Get the Number values of the line.
            load = load.split(" kB")[0];
            // After cutting at " kB", the last space-separated token is the number, however much
            // padding precedes it.
            String[] values = load.split(" ");
            int lastIndex = values.length - 1;


            reader.close();
            int totalRam = Integer.parseInt(values[lastIndex]);
            // Converts kB to whole MB with integer division before rounding, so 3,800,000 kB gives
            // 3710. A malformed number throws NumberFormatException, which this catch does not
            // handle, so it reaches the setter.
            return Math.round(totalRam / 1024);


        } catch (IOException ex) {

            return 0;
        }

    }

    /**
     * Method to get the Available Ram
     */
    public final int getAvailableRAM() {

        // availMem is in bytes; the two divisions by 1024 truncate it to whole megabytes.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return (int) (memoryInfo.availMem / 1024 / 1024);

    }

    /**
     * Method to get the Free Ram Percentage
     *
     * @return
     */
    public final int getFreeRamPercentage() {
        // Integer math truncates: 1200 MB available of 3710 MB gives 120000 / 3710 = 32.
        return (getAvailableRAM() * 100) / getTotalRAM();
    }


    // ------------------------------------------------ Functions to get SIM data ---------------------------------------------------------------------

    /**
     * Method to get the deviceSimState
     */
    public final String getSimState() {
        String simStateString = null;
        try {
            if (telephonyMgr != null) {
                // setDeviceOperator compares these labels against exactly Ready, so changing that
                // text changes operator reporting.
                int simState = telephonyMgr.getSimState();

                switch (simState) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        simStateString = "Absent";
                        break;
                    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                        simStateString = "State Network Locked";
                        break;
                    case TelephonyManager.SIM_STATE_NOT_READY:
                        simStateString = "Not Ready";
                        break;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        simStateString = "PIN Required";
                        break;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        simStateString = "PUK Required";
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        simStateString = "Ready";
                        break;
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        simStateString = "Unknown";
                        break;
                    // Codes not listed leave the result null.
                    default:
                        break;

                }


            }

        } catch (Exception e) {
        }
        return simStateString;
    }

    // ------------------------------------------------- Getter For Attributes ----------------------------------------------------------------------------------

    public String getDeviceImei() {
        return mDeviceImei;
    }

    public String getDeviceMake() {
        return mDeviceMake;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceOs() {
        return mDeviceOs;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceMarketName() {
        return mMarketName;
    }

    public boolean isDeviceRooted() {
        return isDeviceRooted;
    }

    public String getDevicePlatform() {
        return mDevicePlatform;
    }

    public String getDeviceImei2() {
        return mDeviceImei2;
    }

    public String getDeviceBatteryHealth() {
        return mDeviceBatteryHealth;
    }

    public String getDeviceUpTime() {
        return mDeviceUpTime;
    }

    public String getDeviceBatteryLevel() {
        return mDeviceBatteryLevel;
    }

    public String getDeviceRoamingStatus() {
        return mDeviceRoamingStatus;
    }

    public String getDeviceNetworkType() {
        return mDeviceNetworkType;
    }

    public String getDeviceNetworkClass() {
        return mDeviceNetworkClass;
    }

    public String getDeviceOperator() {
        return mDeviceOperator;
    }

    public String getDeviceOperatorName() {
        return mDeviceOperatorName;
    }

    public String getDeviceRAMSize() {
        return mDeviceRAMSize;
    }

    public String getDeviceBatteryTemperature() {
        return mDeviceBatteryTemperature;
    }

    public String getDeviceCpuUsage() {
        return mDeviceCpuUsage;
    }

    public String getDeviceTotalDiskSpace() {
        return mDeviceTotalDiskSpace;
    }

    public String getDeviceUsedDiskSpace() {
        return mDeviceUsedDiskSpace;
    }

    public String getDeviceFreeDiskSpace() {
        return mDeviceFreeDiskSpace;
    }

    public String getDevicePercentDiskUsage() {
        return mDevicePercentDiskUsage;
    }

    public String getDeviceAvailableRAM() {
        return mDeviceAvailableRAM;
    }

    public String getDeviceFreePercentRAM() {
        return mDeviceFreePercentRAM;
    }

    public String getDeviceSIMState() {
        return mDeviceSIMState;
    }

    /**
     * Filters directory listings by a regular expression that must match the whole file name.
     */
    public static class MmcblkFilter implements FilenameFilter {
        public String pattern;

        public MmcblkFilter(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (name.matches(pattern)) {
                return true;
            } else {
                return false;
            }

        }
    }

    public boolean isWatchDevice(Context context) {

        boolean isWatchDevice = false;
        try {
            // Any exception while querying the package manager counts as not a watch.
            isWatchDevice = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
        } catch (Exception e) {
            isWatchDevice = false;
            e.printStackTrace();
        }
        // The result is logged on every call.
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "isDeviceWatch ", "isDeviceWatch " + isWatchDevice);
        return isWatchDevice;

    }

    /**
     * Non-static inner class, so each instance is tied to a DeviceInfo. It reads a per-slot device
     * ID for releases where getImei is not used.
     */
    public final class TelephonyInfo {
        public Context context;

        public TelephonyInfo(Context context) {
            this.context = context;
        }

        /**
         * Tries the vendor specific ways of reading the IMEI of a slot in turn
         */
        public String getDeviceId(int slotID) {
            // Tries a fixed sequence of lookups. Each helper throws GeminiMethodNotFoundException
            // on any failure or on an empty or null result, which moves control to the next catch
            // block, so the first lookup that returns a real value wins.
            String imeistring = "";
            try {
                // Order: getDeviceIdGemini, then getDeviceIdExt on TelephonyManager, getDeviceId
                // on TelephonyManagerEx, getDeviceIdDs, the per-slot phone services, and finally
                // getDeviceId(int) on TelephonyManager and on MSimTelephonyManager.
                imeistring = this.getDeviceIdBySlot(context, "getDeviceIdGemini", slotID, "android.telephony.TelephonyManager");
            } catch (GeminiMethodNotFoundException geminiMissing) {
                try {
                    // For slot 1, getDeviceIdExt is called with 5 instead of the slot number.
                    if (slotID == 1) {
                        imeistring = this.getDeviceIdBySlot(context, "getDeviceIdExt", 5, "android.telephony.TelephonyManager");
                    } else {
                        imeistring = this.getDeviceIdBySlot(context, "getDeviceIdExt", slotID, "android.telephony.TelephonyManager");

                    }

                } catch (GeminiMethodNotFoundException extMissing) {

                    try {
                        imeistring = this.getDeviceIdBySlot(context, "getDeviceId", slotID, "com.mediatek.telephony.TelephonyManagerEx");
                    } catch (GeminiMethodNotFoundException mediatekMissing) {
                        try {
                            imeistring = this.getDeviceIdBySlot(context, "getDeviceIdDs", slotID, "android.telephony.TelephonyManager");
                        } catch (GeminiMethodNotFoundException dualSimMissing) {
                            // For slot 1 the phone2 service is tried, then its result is replaced
                            // by the phone1 lookup, and a failure of either jumps to the phone1
                            // retry below. For slot 0 the prefix stays null, so the name looked up
                            // is null0; that lookup fails and falls through to phone0.
                            String servicePrefix = null;
                            try {
                                if (slotID == 1) {
                                    servicePrefix = "phone";
                                    imeistring = this.getDeviceIdBySlot(context, 2, "phone");
                                }
                                imeistring = this.getDeviceIdBySlot(context, slotID, servicePrefix);
                            } catch (GeminiMethodNotFoundException phoneServiceMissing) {
                                try {
                                    imeistring = this.getDeviceIdBySlot(context, slotID, "phone");
                                } catch (GeminiMethodNotFoundException phoneSlotMissing) {
                                    try {
                                        imeistring = this.getDeviceIdBySlot(context, "getDeviceId", slotID, "android.telephony.TelephonyManager");
                                    } catch (GeminiMethodNotFoundException telephonyMissing) {
                                        try {
                                            imeistring = this.getDeviceIdBySlot(context, "getDeviceId", slotID, "android.telephony.MSimTelephonyManager");
                                        } catch (GeminiMethodNotFoundException msimMissing) {

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Slot 0 with nothing found falls back to the default TelephonyManager.getDeviceId.
            // For slot 1, null or the text null becomes an empty string.
            if (slotID == 0 && (imeistring == null || imeistring.equalsIgnoreCase("") || imeistring.equalsIgnoreCase("null"))) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager != null)
                    imeistring = telephonyManager.getDeviceId();
                else
                    imeistring = "";


            } else if (slotID == 1 && (imeistring == null || imeistring.equalsIgnoreCase("null"))) {
                imeistring = "";
            }
            // Ensures a non-null result, so callers get an empty string when every lookup failed.
            if (imeistring == null) {
                imeistring = "";
            }
            return imeistring;
        }

        public final String getDeviceIdBySlot(Context context, int slotID, String serviceNamePrefix) throws GeminiMethodNotFoundException {
            String imei = null;
            try {
                // The service name is the prefix plus the slot number, such as phone1. An unknown
                // name gives null, which leads to the exception below.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(serviceNamePrefix + slotID);
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                }

                // This exception is itself caught just below and rethrown with only the prefix as
                // its message.
                if (imei == null) {
                    throw new GeminiMethodNotFoundException("IMEI returned null for method = " + serviceNamePrefix);
                } else {
                    return imei;
                }
            } catch (Exception e) {
                throw new GeminiMethodNotFoundException(serviceNamePrefix + "");
            }

        }

        public final String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID, String classname) throws GeminiMethodNotFoundException {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String imei = null;
                Class telephonyClass = null;
                Object telephonyStub = null;

                // When the requested class name equals the system TelephonyManager's runtime
                // class, the method is invoked on that instance. Otherwise the class is
                // instantiated through a public Context constructor.
                if (classname.equalsIgnoreCase(telephonyManager.getClass().getName())) {
                    // Call the method on the system TelephonyManager itself
                    telephonyStub = null;
                    telephonyClass = Class.forName(classname);

                } else {
                    // Create an instance of the vendor class from the context
                    telephonyClass = Class.forName(classname);
                    telephonyStub = telephonyClass.getConstructor(Context.class).newInstance(context);
                }

                Method getSimID = null;
                // Finds only a public method with this name and a single int parameter; otherwise
                // getMethod throws NoSuchMethodException, which is rethrown below.
                getSimID = telephonyClass.getMethod(predictedMethodName, new Class[]{Integer.TYPE});

                Object[] paramsArray = new Object[]{Integer.valueOf(slotID)};
                Object ob_imei = null;
                if (telephonyStub == null) {
                    ob_imei = getSimID.invoke(telephonyManager, paramsArray);
                } else {
                    ob_imei = getSimID.invoke(telephonyStub, paramsArray);
                }

                if (ob_imei != null) {
                    imei = ob_imei.toString();
                }
                // An empty result or the text null counts as a miss, so the caller moves on to the
                // next lookup.
                if (imei == null || imei.equalsIgnoreCase("") || imei.equalsIgnoreCase("null")) {
                    throw new GeminiMethodNotFoundException(classname);
                } else {
                    return imei;
                }
            } catch (Exception e) {
                // Every failure, including the empty-result case above and any reflection error,
                // is rethrown with the method name as its message.
                throw new GeminiMethodNotFoundException(predictedMethodName);
            }
        }

        /**
         * Checked exception used as the signal to try the next lookup in getDeviceId.
         */
        public class GeminiMethodNotFoundException extends Exception {
            public static final long serialVersionUID = -996812356902545308L;

            public GeminiMethodNotFoundException(String info) {
                super(info);
            }
        }
    }
}
