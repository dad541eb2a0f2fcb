/*
 * Assembles a UsageSummary from device identity, storage and RAM figures, telephony and account
 * state, live battery readings, and aggregate stats built by the battery, event, data-usage and
 * process DAOs. create stamps a new summary with a time, and populateSummary then fills it field
 * by field. Every DAO createStats call takes that timestamp, so it must be set first. No state is
 * kept between calls, since each helper builds its own DAO, collector or system service handle.
 * Separate byte counters for Wi-Fi and mobile fall back from TrafficStats to counter files under
 * /sys/class/net.
 */
package com.fenvilix.healthchecker.stats;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.dtos.ScreenInfo;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.PowerUtils.Reading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import jaltaria.sysinfo.BatteryInfoCollector;
import jaltaria.sysinfo.ScreenInfoCollector;

public class UsageSummaryManager {

    /**
     * Key under which addEvents looks for Bluetooth connection stats in the map returned by
     * EventDao.createStats.
     */
    public static final String BLUETOOTH_STATS = "BLUETOOTH-NONE";
    public static final String GPS_STATS = "GPS-NONE";
    public static final String CALL_OUT_STATS = "CALL-OUT";
    public static final String CALL_IN_STATS = "CALL-IN";
    public static final String MOBILE_STATS = "MOBILE-NONE";
    public static final String WIFI_STATS = "WIFI-NONE";
    public static final String SCREEN_STATS = "SCREEN-NONE";

    /**
     * Keys looked up in the map returned by DataUsageDao.createStats for mobile and Wi-Fi usage.
     */
    public static final String MOBILE_USAGE_STATS = "CELL";
    public static final String WIFI_USAGE_STATS = "WIFI";



    public UsageSummaryManager() {
    }

    /**
     * Uses the current time as the summary timestamp, which is the point the DAO stats are built
     * for.
     */
    public UsageSummary create(Context context) {
        return create(context, new Date());
    }

    /**
     * KeyguardManager.isDeviceSecure reports whether a PIN, pattern or password lock is set.
     */
    public boolean isLockScreenSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceSecure();
    }



    /**
     * Three-valued: null when READ_CONTACTS is not granted, false as soon as any account has type
     * com.google, and true otherwise, including when no accounts are returned.
     */
    private static Boolean isGoogleAccountSignedOut(Context context) {
        boolean isGoogleAccountSignedOut = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        for (Account account : accounts ) {
            // Logs each account name and type up to the first Google one.
            Log.d("Account", account.name + " : " + account.type);
            if (account.type.equals("com.google")) {
                isGoogleAccountSignedOut = false;
                break;
            }
        }
        return isGoogleAccountSignedOut;
    }

    /**
     * Folds the missing-permission null into false, so without READ_CONTACTS the device is
     * reported as signed in.
     */
    public static boolean isGoogleSignedOut(Context context) {
      Boolean isGoogleSignedOut = isGoogleAccountSignedOut(context);
      if (isGoogleSignedOut != null) {
          return isGoogleSignedOut;
      } else {
          return false;
      }
    }

    public UsageSummary create(Context context, Date timestamp) {

        UsageSummary summary = new UsageSummary();
        summary.setTimeStamp(timestamp);

        return populateSummary(context, summary);
    }

    /**
     * Fills the given summary in place and returns the same object; the summary must already carry
     * its timestamp, which the stats helpers read.
     */
    public UsageSummary populateSummary(Context context, UsageSummary summary) {
        summary.setMake(DeviceUtils.getDeviceManufacturer());
        summary.setModel(DeviceUtils.getDeviceModel());
        summary.setCarrier(DeviceUtils.getNetworkOperator(context));
        // Expects StorageUtils.getStorage() to give a whole number followed by GB, e.g. "64GB"
        // becomes 64; any other shape makes Integer.valueOf throw NumberFormatException out of
        // this method.
        int storage = Integer.valueOf(StorageUtils.getStorage().replace("GB", ""));
        summary.setStorageCapacity(storage);
        // Fraction of /data that is free: e.g. 16 GB free of 64 GB gives 0.25, which is stored as
        // 75 percent used.
        double percent = freeStorageInternal() / (double)totalStorageInternal();
        summary.setStorageUsed((float)(1-percent)*100);

        addMedia(context, summary);
        addEvents(context, summary);
        addDataUsage(context, summary);
        addBatteryStats(context, summary);
        addProcessStats(context, summary);

        addRamInfo(context, summary);

        summary.setOperatorName(getOperatorName(context));
        // The IMEI is read only below Android 10 (Q); from Q on that field is left unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            summary.setImei(getImeiOrMeid(context));
        }

        // May store null when READ_CONTACTS is missing, unlike isGoogleSignedOut, which maps that
        // case to false.
        summary.setGoogleAccountSignedOut(isGoogleAccountSignedOut(context));
        summary.setLockScreenSecured(isLockScreenSecured(context));

        summary.setBatteryHoldingCharge(isBatteryHoldingCharge(context));

        return summary;
    }

    /**
     * Refreshes only the account and lock fields, without touching storage, the DAOs or battery
     * readings.
     */
    public UsageSummary populateLockState(Context context, UsageSummary summary) {
        summary.setGoogleAccountSignedOut(isGoogleAccountSignedOut(context));
        summary.setLockScreenSecured(isLockScreenSecured(context));
        return summary;
    }



    private Boolean isBatteryChargeBroken(Context context) {
         return false;
    }

    /**
     * A cutoff of -1 in either setting makes the check pass outright. Otherwise the result rests
     * on the current battery percent alone: with a percentage cutoff of 20, a reading of 35 gives
     * true, while 15 or a null percent gives false. The uptime cutoff takes part only through its
     * -1 test.
     */
    public Boolean isBatteryHoldingCharge(@NonNull Context context) {
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        int batteryPercentageCutoff = settingsAdapter.getBatteryPercentageCutoff();
        int batteryUptimeCutoff = settingsAdapter.getBatteryUptimeCutoff();
        double uptimeHour = SystemClock.uptimeMillis()/(1000.00*60*60);
        long roundedUpTimeHour = Math.round(uptimeHour);
        if ((batteryPercentageCutoff == -1) || (batteryUptimeCutoff == -1)) {
            return true;
        }
        Reading batteryReading = getBatteryInfo(context);
        Integer batteryLevel = batteryReading.currentPercent;
        if (batteryLevel != null && batteryLevel >= batteryPercentageCutoff) {
            return true;
        }
        return false;
    }

    private ScreenInfo getScreenInfo(Context context) {
        return new ScreenInfoCollector(context).collectScreenInfo();
    }

    private Reading getBatteryInfo(Context context) {
        BatteryInfoCollector batteryInfoCollector = new BatteryInfoCollector(context);
        Reading reading = batteryInfoCollector.readBatteryReading();

        return reading;
    }

    /**
     * Has ProcessDao build its stats for the summary timestamp.
     */
    private void addProcessStats(Context context, UsageSummary summary) {
        ProcessDao dao = new ProcessDao(context);
        dao.createStats(summary.getTimeStamp());

    }

    /**
     * DAO aggregates are copied only when createStats returns non-null; the live battery reading
     * further down is applied either way.
     */
    private void addBatteryStats(Context context, UsageSummary summary) {

        BatteryDao dao = new BatteryDao(context);

        BatteryStats stats = dao.createStats(summary.getTimeStamp());
        if (stats != null) {
            summary.setBatteryChargeCount(stats.chargeCount);
            summary.setBatteryChargeTotalTime(stats.totalChargeTime);
            summary.setBatteryChargeMinTime(stats.minChargeTime);
            summary.setBatteryChargeMaxTime(stats.maxChargeTime);
            summary.setBatteryChargeAverageTime(stats.avgChargeTime);
            summary.setBatteryMinLevel(stats.minLevel);
            summary.setBatteryMaxLevel(stats.maxLevel);
            summary.setBatteryAverageLevel(stats.avgLevel);
            summary.setBatteryChargeAverageDelta(stats.chargeAvgDelta);
            summary.setBatteryDischargeAverageDelta(stats.dischargeAvgDelta);
            summary.setBatteryEstimatedCapacity(stats.averageCapacity);
            // Screen info is fetched only in this branch, so without battery stats the brightness
            // and timeout fields stay unset.
            ScreenInfo screenInfo = getScreenInfo(context);
            summary.setScreenBrightness(screenInfo.getScreenBrightness());
            summary.setScreenTimeout(screenInfo.getScreenTimeout());
        }


        // A live reading taken separately from the one isBatteryHoldingCharge takes.
        Reading batteryReading = getBatteryInfo(context);
        summary.setBatteryHealth(batteryReading.health);
        summary.setBatteryCapacity(batteryReading.capacity);
        summary.setBatteryAveragemA(batteryReading.averagemA);
        summary.setBatteryCapacitymAh(batteryReading.capacitymAh);
        summary.setBatteryCharging(batteryReading.charging);
        summary.setBatteryCurrentLevel(batteryReading.currentLevel);
        summary.setBatteryCurrentPercent(batteryReading.currentPercent);
        summary.setBatteryStatus(batteryReading.status);
        summary.setBatteryTemp(batteryReading.temp);

    }

    /**
     * Returns null without READ_PHONE_STATE; a CDMA phone gives its MEID, and any other phone type
     * its IMEI.
     */
    private String getImeiOrMeid(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            return DeviceUtils.getDeviceMEID(context);
        } else {
            return DeviceUtils.getDeviceIMEI(context);
        }

    }

    /**
     * Returns null without READ_PHONE_STATE; otherwise it gives the operator name TelephonyManager
     * reports, which is separate from the carrier DeviceUtils supplies earlier in populateSummary.
     */
    private String getOperatorName(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();

    }

    private void addRamInfo(Context context, UsageSummary summary) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // Both figures are byte counts as MemoryInfo reports them.
        summary.setRamSize(mi.totalMem);
        summary.setRamAvailable(mi.availMem);

    }

    private void addMedia(Context context, UsageSummary summary) {

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int, so this is exactly one day
        // before the summary timestamp.
        Date yesterday = new Date(summary.getTimeStamp().getTime() - 24 * 60 * 60 * 1000);

    }

    /**
     * A null map from EventDao leaves every event field unset; Bluetooth count, total and average
     * are copied only when that key is present.
     */
    private void addEvents(Context context, UsageSummary summary) {

        HashMap<String, EventStats> stats;
        EventDao dao = new EventDao(context);
        stats = dao.createStats(summary.getTimeStamp());

        if (stats == null) return;

        if (stats.containsKey(BLUETOOTH_STATS)) {
            EventStats btStats = stats.get(BLUETOOTH_STATS);
            summary.setBluetoothConnectionCount(btStats.count);
            summary.setBluetoothTotalConnectedTime(btStats.total);
            summary.setBluetoothAverageConnectedTime(btStats.avg);
        }

    }

    private void addDataUsage(Context context, UsageSummary summary) {
        HashMap<String, DataStats> stats;
        DataUsageDao dao = new DataUsageDao(context);
        stats = dao.createStats(summary.getTimeStamp());

        if (stats.containsKey(WIFI_USAGE_STATS)) {
            DataStats dataStats = stats.get(WIFI_USAGE_STATS);


        }

        if (stats.containsKey(MOBILE_USAGE_STATS)) {
            DataStats dataStats = stats.get(MOBILE_USAGE_STATS);


        }

    }

    /**
     * Bytes in /data as block count times block size: e.g. 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000, and the long multiplication keeps large volumes from overflowing.
     */
    private long totalStorageInternal() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    /**
     * Counts only blocks available to apps, so blocks the file system reserves are treated as used
     * in populateSummary's percentage.
     */
    private long freeStorageInternal() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }

    /**
     * Same block arithmetic as the internal pair, applied to the external storage directory.
     */
    private long totalStorageExternal() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    private long freeStorageExternal() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
    }


    /**
     * Wi-Fi bytes are all sent bytes minus mobile ones, e.g. 500 total and 200 mobile give 300.
     * Any throwable is swallowed, and a result of zero or below, such as both counters reporting
     * -1, moves on to the wlan0 counter file.
     */
    public long getWifiTX() {
        long tx = 0;

        try {
            tx = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
        } catch (Throwable t) {
        }

        if (tx > 0) return tx;

        //if TrafficStats is not supported

        tx = 0;
        try {
            tx = readTrafficFile("/sys/class/net/wlan0/statistics/tx_bytes");
        } catch (Throwable t) {
        }

        return tx;
    }

    /**
     * Received-byte counterpart of getWifiTX, with the same subtraction and the same wlan0
     * fallback.
     */
    public long getWifiRX() {
        long rx = 0;

        try {
            rx = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
        } catch (Throwable t) {
        }

        if (rx > 0) return rx;

        //if TrafficStats is not supported

        rx = 0;
        try {
            rx = readTrafficFile("/sys/class/net/wlan0/statistics/rx_bytes");
        } catch (Throwable t) {
        }

        return rx;
    }

    /**
     * Tries TrafficStats, then the rmnet0 counter file, then ppp0; each step is reached only when
     * the one before gives zero or less, and 0 comes back if all of them fail.
     */
    public long getMobileTX() {
        long tx = 0;

        try {
            tx = TrafficStats.getMobileTxBytes();
        } catch (Throwable t) {
        }

        if (tx > 0) return tx;

        //if TrafficStats is not supported

        tx = 0;
        try {
            tx = readTrafficFile("/sys/class/net/rmnet0/statistics/tx_bytes");
        } catch (Throwable t) {
        }

        if (tx > 0) return tx;

        tx = 0;
        try {
            tx = readTrafficFile("/sys/class/net/ppp0/statistics/tx_bytes");
        } catch (Throwable t) {
        }

        return tx;
    }

    /**
     * Received-byte counterpart of getMobileTX, trying its sources in the same order.
     */
    public long getMobileRX() {
        long rx = 0;

        try {
            rx = TrafficStats.getMobileRxBytes();
        } catch (Throwable t) {
        }

        if (rx > 0) return rx;

        //if TrafficStats is not supported

        rx = 0;
        try {
            rx = readTrafficFile("/sys/class/net/rmnet0/statistics/rx_bytes");
        } catch (Throwable t) {
        }

        if (rx > 0) return rx;

        rx = 0;
        try {
            rx = readTrafficFile("/sys/class/net/ppp0/statistics/rx_bytes");
        } catch (Throwable t) {
        }

        return rx;
    }

    /**
     * Parses the first line of the file as a long byte count. A missing file, an empty file
     * (readLine gives null, which parseLong rejects) or non-numeric text all give 0, and the
     * finally block closes the reader whenever it was opened.
     */
    private long readTrafficFile(String fileName) {
        BufferedReader reader=null;
        long total = 0;
        try {
            reader = new BufferedReader(new FileReader(new File(fileName)));
            total = Long.parseLong(reader.readLine());

        } catch (Exception e) {
            // unreadable or malformed file counts as 0
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return total;
    }


}
