package com.fenvilix.deviceinfo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Readings of the system info pages: CPU load in percent, free internal storage in MB and the
 * battery temperature in whole degrees Celsius.
 */
public class DeviceStatus {

    /**
     * Busy share of the CPU time over about 360 ms, from 0 to 100. Newer Android versions do not
     * let apps read /proc/stat; then it is 0.
     */
    public float readTotalCpuUsage() {
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            long[] first = cpuTicks(reader.readLine());
            Thread.sleep(360);
            reader.seek(0);
            long[] second = cpuTicks(reader.readLine());
            long busy = second[0] - first[0];
            long total = busy + (second[1] - first[1]);
            if (busy <= 0 || total <= 0) {
                return 0f;
            }
            return Math.min(100f, 100f * busy / total);
        } catch (IOException | RuntimeException e) {
            return 0f;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0f;
        }
    }

    /**
     * {busy, idle} ticks of the aggregate "cpu" line: user, nice, system, irq and softirq are
     * busy; idle and iowait are idle.
     */
    private long[] cpuTicks(String line) {
        String[] t = line.trim().split("\\s+");
        long idle = Long.parseLong(t[4]) + Long.parseLong(t[5]);
        long busy = Long.parseLong(t[1]) + Long.parseLong(t[2]) + Long.parseLong(t[3])
                + Long.parseLong(t[6]) + Long.parseLong(t[7]);
        return new long[]{busy, idle};
    }

    /**
     * Free space of the internal storage, in MB.
     */
    public long getAvailableDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * The battery temperature of the last battery broadcast, in whole degrees Celsius (0 when
     * there has been none).
     */
    public int getBatteryTemp(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // The broadcast gives tenths of a degree.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }
}
