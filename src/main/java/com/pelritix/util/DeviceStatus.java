/*
 * Samples device load figures for CPU, RAM and disk, each method reading its source directly and
 * returning a plain number rather than throwing. CPU load is measured from two reads of the
 * kernel's /proc/stat taken 360 ms apart, and only below Android O. RAM total comes from
 * /proc/meminfo and free RAM from ActivityManager, both in MiB, so getUsedRamPercentage can
 * combine them. Disk use comes from the directory that StorageInfo reports. The class keeps no
 * state between calls.
 */
package com.pelritix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceStatus {

    public DeviceStatus() {

    }

    /**
     * Returns CPU busy time as a fraction from 0 to 1. On Android O and later the whole read is
     * skipped and 0 is returned. Read errors also give 0.
     */
    public float readTotalCpuUsage() {
        long idle1, cpu1, idle2, cpu2;
        float value = 0f;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                String load = reader.readLine();

                // The aggregate line has two spaces after its label, so token 1 is empty. User,
                // nice and system are at 2 to 4, idle at 5, and iowait, irq and softirq at 6 to 8.
                String[] toks = load.split(" ");

                idle1 = Long.parseLong(toks[5]);
                cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                        + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

                try {
                    // The pause makes the counters advance, so the two snapshots can be compared.
                    // An interrupt just shortens the wait.
                    Thread.sleep(360);

                } catch (Exception e) {
                }

                // Rewinding the same reader re-reads the first line with the counters as they are
                // now.
                reader.seek(0);
                load = reader.readLine();
                reader.close();

                toks = load.split(" ");

                idle2 = Long.parseLong(toks[5]);
                cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                        + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

                float cpuPer = 0;
                // Example: a busy delta of 30 and an idle delta of 70 give 30 / 100 = 0.3. A zero
                // or negative delta leaves the result at 0, which also avoids dividing by zero.
                if ((cpu2 - cpu1) > 0 && ((cpu2 + idle2) - (cpu1 + idle1)) > 0) {
                    cpuPer = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
                }
                value = cpuPer;
                if (value < 0)
                    value = 0;
                if (value > 1)
                    value = 1;
            }
        } catch (IOException ex) {
        }
        return value;
    }

    /**
     * Returns total RAM in MiB, or 0 if the file cannot be read.
     */
    public int getTotalRAM() {
        RandomAccessFile reader = null;
        String load = null;
        int totRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // First line is "MemTotal: <value> kB"
            String[] tokens = load.split(" kB");
            tokens = tokens[0].split(" ");
            // Example: "MemTotal:  3882412 kB" becomes "MemTotal:  3882412", whose last
            // space-separated token is 3882412. Integer division by 1024 then gives 3791, so
            // Math.round receives a value that is already whole.
            totRam = Integer.parseInt(tokens[tokens.length - 1]);

            if (totRam != 0)
                totRam = Math.round(totRam / 1024);

        } catch (IOException ex) {
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
        return totRam;
    }

    /**
     * Returns memory the system reports as available, in MiB, for example 2147483648 bytes gives
     * 2048. It gives 0 if the activity service is missing.
     */
    public int getAvailableRAM(Context context) {
        long availableSize = 0;
        int availableRam = 0;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availableSize = memoryInfo.availMem;
            if (availableSize != 0)
                availableSize = availableSize / 1024 / 1024;
            availableRam = (int) availableSize;
        }
        return availableRam;
    }

    /**
     * Returns used space as a percentage of the internal directory, falling back to the external
     * one when the internal directory is null. It gives 0 when neither exists, when the size is
     * not positive, or on any exception.
     */
    public float getUsedDiskSpace(Context context) {
        float perValue = 0f;
        double usedValue = 0f;

        try {
            StorageInfo memoryValues = new StorageInfo(context);
            File path = memoryValues.getInternalDir();
            if (path == null) {
                path = memoryValues.getExternalDir();
            }
            if (path != null) {
                long TotalBlocks = 0, FreeBlocks = 0;

                long totalSpace = path.getTotalSpace();
                if (totalSpace > 0) {
                    TotalBlocks = totalSpace / 1024;
                    FreeBlocks = 0;
                    long freeSpace = path.getFreeSpace();
                    if (freeSpace != 0) {
                        FreeBlocks = freeSpace / 1024;
                    }
                    // Example: with 1000 KiB in total and 250 KiB free, used is 750 and the result
                    // is 75.0.
                    usedValue = TotalBlocks - FreeBlocks;
                    if (usedValue != 0 && TotalBlocks != 0)
                        perValue = (float) (((usedValue / TotalBlocks) * 100));
                }

            }
        } catch (Exception e) {
        }
        return perValue;
    }

    /**
     * Both inputs are in MiB, and the division is integer. Example: total 3791 and available 1500
     * give used 2291, then 229100 / 3791 = 60. A total of 0 returns 0.
     */
    public int getUsedRamPercentage(Context mContext) {
        int RAM = 0, availRam = this.getAvailableRAM(mContext);
        int totRam = this.getTotalRAM();
        int value = 0, usedRam = 0;
        usedRam = totRam - availRam;
        if (totRam != 0) {
            value = (usedRam * 100) / totRam;
        }
        RAM = value;
        return RAM;
    }
}
