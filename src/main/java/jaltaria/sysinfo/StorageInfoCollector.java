/*
 * Builds one StorageInfo for each directory returned by StorageUtils.getStorageDirectories. Each
 * entry is labelled External SD or by its path, and records total and used bytes from StatFs along
 * with the current time. A path whose StatFs lookup throws is logged and left out, so the list can
 * be shorter than the directory array.
 */
package jaltaria.sysinfo;

import android.annotation.SuppressLint;
import android.os.StatFs;
import android.util.Log;

import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.healthchecker.dtos.StorageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class StorageInfoCollector
{
    public final String storageInfoTag = "com.fenvilix.healthchecker.StorageInfoManager";

    @SuppressLint("NewApi")
    public List<StorageInfo> collectStorageInfo()
    {
        String[] storageLocations = StorageUtils.getStorageDirectories();

        List<StorageInfo> storageInfoList = new ArrayList<StorageInfo>();

        for(String path : storageLocations)
        {
            StorageInfo storageInfo = new StorageInfo();

            // Matching is case-sensitive on these fragments. For example,
            // /storage/removable/sdcard1 is labelled External SD, while /storage/emulated/0 keeps
            // its own path as the type.
            if (path.contains("extSD") || path.contains("extSd") || path.contains("external") || path.contains("removable"))
            {
                storageInfo.setType("External SD");
            }
            else
            {
                storageInfo.setType(path);
            }

            try
            {
                StatFs statfs = new StatFs(path);
                long freeBytes = statfs.getAvailableBytes();
                long totalBytes = statfs.getTotalBytes();
                // Used counts everything not available to the app. For example, 64,000 total bytes
                // and 20,000 available bytes give 44,000 used.
                long usedBytes = totalBytes - freeBytes;

                storageInfo.setSizeBytes(totalBytes);
                storageInfo.setUsedBytes(usedBytes);
                storageInfo.setTimeStamp(new Date());
                // The entry is added only after every StatFs read has succeeded, which keeps paths
                // that fail out of the list.
                storageInfoList.add(storageInfo);
            }
            catch(Exception ex)
            {
                Log.e(storageInfoTag, ex.getMessage());
            }
        }

        return storageInfoList;
    }
}
