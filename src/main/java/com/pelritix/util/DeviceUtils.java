/*
 * Answers questions about the device by querying Android system services (audio, connectivity,
 * battery, telephony, camera, settings) and kernel files under /proc and /sys. It also turns RAM
 * and CPU figures into short category codes. Most methods use the context stored at construction,
 * while a few take a context argument instead. RAM, CPU and disk percentages go through a
 * DeviceStatus that exists only after initDeviceStatus has run, so that call must come first.
 * Per-core CPU data is read by running cat on sysfs files and parsing the text as integers.
 */
package com.pelritix.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class DeviceUtils {

    public final static String TAG = "DeviceUtils";

    /**
     * Null until initDeviceStatus is called. getRam, getCpu and getDisk dereference it.
     */
    public DeviceStatus deviceStatus;

    public SDKPermissionHandler mRequestPermissionHandler;

    /**
     * Used by most instance methods, so it must be non-null for them to work.
     */
    public Context mContext = null;

    public DeviceUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Delegates entirely to checkHeadphoneConnected. The local AudioManager is not used.
     */
    public boolean isHeadphoneConnected() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return checkHeadphoneConnected();
    }

    @TargetApi(23)
    public final boolean checkHeadphoneConnected() {
        boolean headsetConnected = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType()== AudioDeviceInfo.TYPE_USB_DEVICE
                    || device.getType()== AudioDeviceInfo.TYPE_USB_ACCESSORY
                    || device.getType()== AudioDeviceInfo.TYPE_USB_HEADSET) {
                headsetConnected = true;
                break;
            }
            else{
                headsetConnected=false;
            }
        }
        return headsetConnected;
    }


    public void setApplicationVolumeLevel(int percentage) {
        try {
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);

            int maxVolume = 0, currentVolume = 0;

            if (audioManager != null) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer math truncates, so a maximum of 15 at 50 percent gives 750 / 100 = 7.
                // Flags of 0 set the volume without showing any UI.
                currentVolume = maxVolume * percentage / 100;
            }

            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } catch (Exception exception) {
            // Ignore
        }
    }


    public boolean isNetworkConnected() {
        boolean isConnected = true;
        NetworkInfo gprs = null, wifi = null;
        ConnectivityManager connection = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. A network counts only
        // when it is both connected and available.
        gprs = connection.getNetworkInfo(0); // MOBILE INFO
        wifi = connection.getNetworkInfo(1); // WIFI INFO

        if ((gprs != null && gprs.isConnected() && gprs.isAvailable())
                || (wifi != null && wifi.isConnected() && wifi.isAvailable())) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * True if either the GPS provider or the network provider is enabled.
     */
    public boolean isLocationServiceEnabled(LocationManager locationService) {
        return locationService
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                || (locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isBatteryLevelValid() {
        IntentFilter batteryIntentFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryStatusIntent = mContext.registerReceiver(null,
                batteryIntentFilter);
        int batteryLevel = -1;
        if (batteryStatusIntent != null) {
            batteryLevel = batteryStatusIntent.getIntExtra(
                    BatteryManager.EXTRA_LEVEL, -1);
        }
        // The raw EXTRA_LEVEL is compared without scaling by EXTRA_SCALE. A missing intent or
        // extra leaves -1, which gives false.
        return batteryLevel > 15;
    }

    public boolean isCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isAirplaneModeOn(Context context) {

        // The default of 0 makes a missing setting read as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isSimPresent() {
        boolean simPresent = false;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int simState = telephonyManager.getSimState();
            // Only the four listed states are decided. Any other state, such as unknown or network
            // locked, leaves false.
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    simPresent = false;
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                case TelephonyManager.SIM_STATE_READY:
                    simPresent = true;
                    break;
            }
        }
        return simPresent;
    }

    public boolean isSimDisabled() {
        boolean isSimDisabled = false;

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int simState = telephonyManager.getSimState();
            // Only the permanently disabled state gives true. Every other state, and a missing
            // telephony service, give false.
            if (simState == TelephonyManager.SIM_STATE_PERM_DISABLED)
                return true;
        }
        return isSimDisabled;
    }


    public void initDeviceStatus() {
        deviceStatus = new DeviceStatus();
    }

    public int getRam(Context context) {
        int ram = 0;
        // A null context returns 0 without touching deviceStatus.
        if (context != null)
            ram = deviceStatus.getUsedRamPercentage(context);
        return ram;
    }

    public float getCpu(Context context) {
        float cpu = 0;
        // The context argument is not used. The 0 to 1 fraction becomes a percentage, so 0.3 gives
        // 30.0, and it is always 0 on Android O and later.
        cpu = deviceStatus.readTotalCpuUsage();
        cpu = cpu * 100;
        return cpu;
    }

    public float getDisk(Context context) {
        float usedDiskSpace = 0f;
        if (context != null)
            usedDiskSpace = deviceStatus.getUsedDiskSpace(context);
        return usedDiskSpace;
    }

		 public Object getNetworkStats() {
			 // These are totals since boot. The array holds boxed Longs in MiB (received first,
			 // then sent), so callers must cast the result to Object[]. An unsupported counter of
			 // -1 becomes 0 after integer division.
			 long totalReceived = TrafficStats.getTotalRxBytes();
			 long tempSent = TrafficStats.getTotalTxBytes();
			 if (totalReceived != 0)
				 totalReceived = totalReceived / (1024 * 1024);
			 if (tempSent != 0)
				 tempSent = tempSent / (1024 * 1024);
			 Object[] netData = new Object[2];
			 netData[0] = totalReceived;
			 netData[1] = tempSent;
			 return netData;

		 }


	public double findDesignedCapacityByReflection() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "findDesignedCapacityByReflection:", "");
        double batteryCapacity = 0.0;
        try {
            if (mContext != null) {
                // Reads the design capacity from the internal PowerProfile class through
                // reflection. Any failure along the way leaves 0.0.
                Class powerProfileConstructor = Class.forName("com.android.internal.os.PowerProfile");
                Object object = powerProfileConstructor.getConstructor(Context.class).newInstance(mContext);
                batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", java.lang.String.class).invoke(object, "battery.capacity");
            }
        } catch (Exception e) {
            //Ignored;
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "findDesignedCapacityByReflection:", "batteryCapacity:" + batteryCapacity);
        return batteryCapacity;

    }

    /**
     * Below 3000 gives BL, 3000 to 4500 gives BM, above that gives BH, and 0 or a negative value
     * gives BL. For example, 3200 gives BM.
     */
    public final String getBatteryCategory(int designedBatteryCapacity) {
        String batteryCategory = "BL";
        if (designedBatteryCapacity > 0) {
            if (designedBatteryCapacity < 3000) {
                batteryCategory = "BL";
            } else if (designedBatteryCapacity <= 4500) {
                batteryCategory = "BM";
            } else {
                batteryCategory = "BH";
            }
        } else {
            batteryCategory = "BL";
        }
        return batteryCategory;
    }

    /**
     * The value is in MiB: 3072 or less gives RL, up to 6144 gives RM, and above that gives RH.
     * Values of 0 or less also give RL.
     */
    public final String getRamCategory(long ramValue) {
        String ramCategory = "RL";
        if (ramValue > 0) {
            if (ramValue <= 3072) {
                ramCategory = "RL";
            } else if (ramValue <= 6144) {
                ramCategory = "RM";
            } else {
                ramCategory = "RH";
            }
        } else {
            ramCategory = "RL";
        }
        return ramCategory;
    }

    public String getDeviceCategory(Context context, int quadCoreCount, int maxCoreFrequency) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDeviceCategoryByRam:", "");
        String deviceCategory = "BL";
        long ramValue = 0;
        // The product of cores and frequency, not a measured battery capacity, is what gets
        // bucketed. For example, 4 × 1800 = 7200 gives BH.
        int batteryCapacity = quadCoreCount * maxCoreFrequency;
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, so 4294967296 becomes 4096 MiB, which gives RM and a full code
            // such as "BHRM". A null context keeps 0, which gives RL.
            ramValue = memoryInfo.totalMem;
            if (ramValue != 0)
                ramValue = Math.round(ramValue / (1024 * 1024));
        }

        deviceCategory = getBatteryCategory(batteryCapacity) + getRamCategory(ramValue);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDeviceCategory:", "deviceCategory:" + deviceCategory);
        return deviceCategory;
    }


    /**
     * Returns the highest-listed frequency with nonzero residency, in MHz, or -1 if the file
     * cannot be read or no frequency was used.
     */
    public int getMaxCPUFreqMHz(int core) {
        int maxFreq = -1;
        try {
            String cpufreq_path = getCpuFreqFilePath(core);
            RandomAccessFile reader = new RandomAccessFile(cpufreq_path, "r");
            try {

            String line = "";
            // Each line holds a frequency and the time spent at it; keep the last one that was used
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("\\s+");
                String duration = tokens[1];
                if (Integer.parseInt(duration) > 0) {
                    int val = Integer.parseInt(tokens[0]);
                    // Kernel values are in kHz, so the line "1800000 523" yields 1800.
                    val = val / 1000;
                    if (val > -1)
                        maxFreq = val;
                }
            }
            } finally {
                reader.close();
            }
        } catch (IOException ex) {
        }
        return maxFreq;
    }

    public final int getCpuCores() {
        // The fallback counts "processor" entries in cpuinfo. Four entries split into five parts,
        // which gives 4.
        int noOfCores = Runtime.getRuntime().availableProcessors();
        if (noOfCores <= 0) {
            try {
                String cpuInfo = ReadCPUinfo();
                if (!StringUtils.isBlank(cpuInfo) && cpuInfo.contains("processor")) {
                    String[] parts = cpuInfo.split("processor");
                    if (parts != null && parts.length > 0)
                        noOfCores = parts.length - 1;
                }
            } catch (Exception e) {
            }
        }

        return noOfCores;
    }

    /**
     * Runs cat and collects its output in 1024-byte chunks, decoding each chunk separately. An
     * IOException returns whatever was read so far, possibly "".
     */
    public final String ReadCPUinfo() throws Exception {
        ProcessBuilder cmd;
        String result = "";

        try {
            String[] args = getCpuInfoFileArgs();
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int n;
            while ((n = in.read(re)) != -1) {
                result = result + new String(re, 0, n);
            }

            in.close();
        } catch (IOException ex) {
        }
        return result;
    }

    public final String[] getCpuInfoFileArgs() {
        String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
        return args;
    }

    /**
     * Core 2 gives /sys/devices/system/cpu/cpu2/cpufreq/stats/time_in_state.
     */
    public final String getCpuFreqFilePath(int core) {
        return "/sys/devices/system/cpu/cpu" + core + "/cpufreq/stats/time_in_state";
    }


    @TargetApi(23)
    public boolean isFlashAvailable(String deviceType) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isFrontFlashAvailable:", "");
        boolean hasFrontFlash = false;
        try {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                try {
                    CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                    boolean available = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (id.equals(deviceType) && available) {
                        hasFrontFlash = true;
                    }

                } catch (Exception e) {
                    break;
                }
            }
        } catch (Exception e) {

        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isFrontFlashAvailable:", "hasFrontFlash:" + hasFrontFlash);
        return hasFrontFlash;
    }


    // get max frequency of all cores
    public ArrayList<Integer> getCPUFrequencyMax() throws Exception {
        // Values are in kHz, one per core, and getNumCores is re-evaluated on each pass. A failure
        // on any core propagates and the list is discarded.
        ArrayList<Integer> frequencyFloat = new ArrayList<>();
        for (int i = 0; i < getNumCores(); i++) {
            int currentFreq = readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(i) + "/cpufreq/cpuinfo_max_freq");
            frequencyFloat.add(currentFreq);
        }
        return frequencyFloat;
    }

    // get current frequency of all cores
    public ArrayList<Integer> getCPUFrequencyCurrent() throws Exception {
        // Same as the max version but reads scaling_cur_freq, giving each core's current frequency
        // in kHz.
        ArrayList<Integer> frequencyFloat = new ArrayList<>();
        for (int i = 0; i < getNumCores(); i++) {
            int currentFreq = readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(i) + "/cpufreq/scaling_cur_freq");
            frequencyFloat.add(currentFreq);
        }

        return frequencyFloat;
    }

    // get usage percentage of every core
    public ArrayList<Integer> getCpuUsage() {
        // fetchPercentUsageOfCpu handles its own errors, so a failing core shows 0 rather than
        // ending the list.
        ArrayList<Integer> cpuUsage = new ArrayList<>();
        try {
            for (int i = 0; i < getNumCores(); i++) {
                cpuUsage.add(fetchPercentUsageOfCpu(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            cpuUsage.add(0);
        }

        return cpuUsage;
    }

    // current frequency of a particular core as a percentage of its max frequency
    public final int fetchPercentUsageOfCpu(int currentCoreNo) {
        int finalUsagePercentage = 0;
        try {
            // Path of system files giving out frequencies of core has no. = currentCoreNo
            int currentMaxFreq = readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(currentCoreNo) + "/cpufreq/cpuinfo_max_freq");
            int currentFreq = readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(currentCoreNo) + "/cpufreq/scaling_cur_freq");
            Log.e("DSDK-5340", "max freq " + currentMaxFreq);
            Log.e("DSDK-5340", "curr freq " + currentFreq);
            if (currentMaxFreq != 0 && currentFreq != 0) {
                finalUsagePercentage = (int) ((currentFreq * 100) / (currentMaxFreq));
            }

            Log.e("DSDK-5340", "for core " + currentCoreNo + " the percentage usage is " + finalUsagePercentage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalUsagePercentage;
    }

    /**
     * Counts entries named cpu plus digits, which excludes siblings such as cpufreq. It returns 1
     * if the directory is missing or listing fails.
     */
    public int getNumCores() {
        //Local class to list only CPU devices in the directory listing

        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }



        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            if (dir.exists()) {
                File[] files = dir.listFiles(new CpuFilter());
                //Return the number of cores (virtual CPU devices)
                return files.length;
            }
            return 1;
        } catch (Exception e) {
            //Default to return 1 core
            return 1;
        }
    }


    // read a system file through cat and parse its content as an int
    public final int readSystemFileAsInt(final String pSystemFile) throws Exception {
        // Any failure, including non-numeric text, is rethrown wrapped in a plain Exception, so
        // callers cannot tell the cause from the type.
        try {
            final ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", pSystemFile);
            final Process process = cmd.start();

            final InputStream in = process.getInputStream();
            final String result = readFully(in);
            return Integer.parseInt(result);
        } catch (final Exception e) {
            throw new Exception(e);
        }
    }


    /**
     * Lines are joined with no separator, which drops a trailing newline so that "1800000\n"
     * parses as 1800000.
     */
    public final String readFully(final InputStream in) throws IOException {
        final StringBuilder sb = new StringBuilder();
        Scanner sc = new Scanner(in);
        while (sc.hasNextLine()) {
            sb.append(sc.nextLine());
        }
        try {
            sc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns true only for a charging or full status. Every other value gives false, including
     * the two health constants checked.
     */
    public boolean isValidBatteryState(int state) {
        if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
            return true;
        } else if (state == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            return false;
        } else if (state == BatteryManager.BATTERY_HEALTH_DEAD) {
            return false;
        } else if (state == BatteryManager.BATTERY_STATUS_FULL) {
            return true;
        } else {
            return false;
        }
    }


}
