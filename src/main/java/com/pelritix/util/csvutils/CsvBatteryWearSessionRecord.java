/*
 * Maintains batterywearsessionrecord.csv in the app's external storage directory.
 * createSessionRecordCSVFile replaces any existing file with one holding only the seven-column
 * header. writeDataPoints appends the given strings, creating the file without a header if it is
 * missing. Both methods reassign the file field, and getFile returns it only while it still exists
 * on disk.
 */
package com.pelritix.util.csvutils;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CsvBatteryWearSessionRecord {

    public static final String TAG = "CsvBatteryWearSessionRecord";
    public Context mContext;
    public File file;

    public CsvBatteryWearSessionRecord(Context context) {
        this.mContext = context;
    }

    public void createSessionRecordCSVFile() {
        // The header ends without a line break, so rows are separated only by whatever line breaks
        // the point strings carry.
        String label=" Data_Point_Count ,  Battery_Start_Level ,  Battery_End_Level ,  Session_Capacity ,  Battery_Charging_Status ,  Session_Start_Time ,  Session_End_Time ";
        try {

            File rootDir = new File(mContext.getExternalFilesDir(null).getParent());
            file = new File(rootDir, "batterywearsessionrecord.csv");

            if(!file.exists()) {
                file.createNewFile();
            }else{
                // Deleting first means each new record starts from just the header; the length is
                // then 0, so the seek below lands at offset 0.
                file.delete();
                file.createNewFile();
            }

            long fileSize = file.length();
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(fileSize);
            randomAccessFile.writeBytes(label);
            randomAccessFile.close();

        } catch (Exception ex) {
        }
    }

    /**
     * Returns null if no method has set the file yet or if it has since been removed.
     */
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


            File rootDir = new File(mContext.getExternalFilesDir(null).getParent());
            file = new File(rootDir, "batterywearsessionrecord.csv");

            if(!file.exists()) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "writeDataPoints:", " file not present");
                file.createNewFile();
            }

            randomAccessFile = new RandomAccessFile(file, "rw");
            long fileSize;

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "writeDataPoints:", " data point size "+pointList.size());
            // The length is re-read for every point, so each string lands directly after the
            // previous one; no separator is inserted.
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
