/*
 * Writes the stress-test log.csv that AppUtils.createFile resolves, with one CPU column per core.
 * createStressTestCSVFile builds the header from DeviceUtils.getNumCores and appends it at the
 * file's current end. writeDataPoints appends the given strings to the file in the field, which
 * must already have been set by createStressTestCSVFile or isStressTestFilePresent. getFile
 * returns that file only while it exists.
 */
package com.pelritix.util.csvutils;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CsvFileUtilStressTest {

    public static final String TAG = "CsvFileUtilStressTest";
    public Context mContext;
    public File file;

    public CsvFileUtilStressTest(Context context) {
        this.mContext = context;
    }

    public void createStressTestCSVFile() {

        DeviceUtils deviceUtils = new DeviceUtils(mContext);
        int numCores = deviceUtils.getNumCores();
        StringBuilder stringBuilder  = new StringBuilder();
        // Four cores, for example, append ",  CPUCore 1" through ",  CPUCore 4", giving twelve
        // columns in all.
        for(int i = 1; i <= numCores; i++) {
            stringBuilder.append(",  CPUCore "+ i);
        }

        String label = " SrNo ," +
                "  Epoch ," +
                "  BatteryPercent ," +
                "  Current ," +
                "  BatteryTemp ," +
                "  Ram ," +
                "  Cpu ," +
                "  DiskSpace "+stringBuilder.toString();

        try {

            AppUtils appUtils = new AppUtils(mContext);
            // Unlike the other CSV helpers this method does not delete the file; the header goes
            // wherever the current end of the file returned by createFile lies.
            file = appUtils.createFile("log.csv");

            long fileSize = file.length();

            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(fileSize);
            randomAccessFile.writeBytes(label);
            randomAccessFile.close();

        } catch (Exception ex) {
        }
    }


    public boolean isStressTestFilePresent(){
        boolean isExists = false;
        try {
            AppUtils appUtils = new AppUtils(mContext);
          // The file is resolved through createFile, so the result reflects its state after that
          // call runs.
          file = appUtils.createFile("log.csv");

            isExists = file.exists();

        }catch (Exception e){}
        return isExists;
    }

    public File getFile() {
        File fileWrittern = null;
        try {
            if (file != null && file.exists()) {
                fileWrittern = file;
            }
        } catch (Exception e) {
        }
        return fileWrittern;
    }

    public void writeDataPoints(List<String> pointList) {

        RandomAccessFile randomAccessFile = null;
        try {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "writeDataPoints:", "");
            // A file that has vanished is resolved again through createFile before writing.
            if(!file.exists()) {
                AppUtils appUtils = new AppUtils(mContext);
                file = appUtils.createFile("log.csv");
            }

            randomAccessFile = new RandomAccessFile(file, "rw");
            long fileSize;

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "writeDataPoints:", " data point size "+pointList.size());
            // Each point is appended at the current end of the file, with no separator between
            // points.
            for(int i = 0; i < pointList.size(); i++){
                fileSize = file.length();
                String point = pointList.get(i);
                randomAccessFile.seek(fileSize);
                randomAccessFile.writeBytes(point);
            }

        } catch (Exception ex) {
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException ex) {
            }
        }
    }

}
