/*
 * Reports device storage and memory figures as strings: total data-partition size rounded to a
 * power-of-two gigabyte count, total RAM rounded up to whole gigabytes from /proc/meminfo, and
 * candidate storage mount points read from /proc/mounts. Each method reads the system afresh on
 * every call and keeps no state. Failures are logged or printed and yield a fallback value or
 * null.
 */
package com.fenvilix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StorageUtils {
    public static final String TAG = "inhance.StorageUtils";

    public static String getStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        long blockSize = statFs.getBlockSizeLong();
        long totalBlocks = statFs.getBlockCountLong();

        long totalStorage = totalBlocks * blockSize;
        // Decimal gigabytes, truncated: 58,500,000,000 bytes gives 58, which storageSize turns
        // into "64".
        int storageToCalculate = (int) (totalStorage / 1_000_000_000);
        return storageSize(storageToCalculate);
    }

    public static String[] getStorageDirectories() {
        String[] directories = new String[0];
        BufferedReader bufReader;
        bufReader = null;
        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            ArrayList<String> list = new ArrayList<>();
            String line;
            while ((line = bufReader.readLine()) != null) {

                // Each /proc/mounts line reads "device mountpoint type options ...", so after this
                // substring filter the second token is taken as the mount point.
                if (line.contains("vfat") || line.contains("/mnt") || line.contains("/data/media") || line.contains("/dev/fuse")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken();
                    String mountPoint = tokens.nextToken();
                    // The primary external storage path is kept without the exclusion checks
                    // below.
                    if (mountPoint.equals(Environment.getExternalStorageDirectory().getPath())) {
                        list.add(mountPoint);
                        continue;
                    }
                    if ((line.contains("/dev/block/vold") || line.contains("/dev/fuse") || line.contains("/storage/emulated")) && !line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("obb") && !line.contains("legacy") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
                        list.add(mountPoint);
                    }

                }

            }
            directories = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                directories[i] = str;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The array is still empty here both when no line matched and after an IOException, so
        // both cases fall back to the primary external storage path. If that lookup throws
        // SecurityException, the empty array is returned.
        if (directories.length <= 0) {
            try {
                directories = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
            } catch (SecurityException ignored) {
                Log.e(TAG, "No storage permissions");
            }
        }
        return directories;
    }

    @SuppressLint("DefaultLocale")
    public static String getTotalRAM(Context context) {
        RandomAccessFile reader = null;
        String load = null;
        double totRam = 0;
        double correctedTotalRam;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            load = load.split(" kB")[0];
            String[] totalRAM = load.split(" ");
            reader.close();

            // Example: a first line of "MemTotal:  3882456 kB" leaves "3882456"; one is "388" and
            // two has 4 digits, so 388 × 10^4 / 10^6 = 3.88, which ceil makes 4.
            String ram = totalRAM[totalRAM.length - 1];
            String one = ram.substring(0, 3);
            String two = ram.substring(3);
            totRam = (Integer.parseInt(one) * Math.pow(10, two.length())) / 1000000;
            // Rounded up to whole gigabytes; a result of 11 is reported as 12
            correctedTotalRam = Math.ceil(totRam) == 11 ? Math.ceil(totRam) + 1 : Math.ceil(totRam);
            return String.valueOf((int) correctedTotalRam);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @VisibleForTesting
    public static String storageSize(int storageToCalculate) {
        // Rounds up to the next power of two
        return "" + (int) Math.pow(2, (int) Math.ceil(Math.log(storageToCalculate) / Math.log(2)));
    }

    public static long formatData(double x) {
        long result;
        DecimalFormat df = new DecimalFormat("0.00");
        // Divides by 1024 at most once and truncates: 500.9 gives 500 and 2048.7 gives 2.
        if(x < 1024) {
            result = (long) x;
        } else {
            result = (long) (x / 1024);
        }
        return result;
    }
}
