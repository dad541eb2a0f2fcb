/*
 * Manages a battery-wear CSV in a BatteryWear folder at the root of shared external storage.
 * createBatteryWearCSVFile replaces any file of the given name with one holding a nine-column
 * header. writeDataPoints appends to whatever file the field holds, so the field must first be set
 * by createBatteryWearCSVFile or isBatteryWearTestFilePresent, or nothing is written.
 * isBatteryWearTestFilePresent points the field at batterywearlog.csv and reports whether it
 * exists.
 */
package com.pelritix.util.csvutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CsvFileUtilBatterywearTest {

    public static final String TAG = "CsvFileUtilBatterywearTest";
    public Context mContext;
    public File file;

    public CsvFileUtilBatterywearTest(Context context) {
        this.mContext = context;
    }

    public void createBatteryWearCSVFile(String fileName) {

        String label = " SrNo ," +
                "  Epoch ," +
                "  BatteryPercent ," +
                "  Current ," +
                "  BatteryTemp ," +
                "  Ram ," +
                "  Cpu ," +
                "  DiskSpace ," +
                "  CurrentUsingReceiver";

        try {

            // Environment.getExternalStorageDirectory is the shared storage root, not a folder
            // owned by the app.
            File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BatteryWear");
            if (!rootDir.exists()) {
                // mkdir creates only the last path level, so the storage root must already exist.
                rootDir.mkdir();
            }

            file = new File(rootDir, fileName);

            // An existing file is deleted and recreated, so the header always becomes the first
            // line of an empty file.
            if(!file.exists()) {
                file.createNewFile();
            }else{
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

            if(!file.exists()) {
                file.createNewFile();
            }

            randomAccessFile = new RandomAccessFile(file, "rw");
            long fileSize;

            for(int i = 0; i < pointList.size(); i++){
                // The length is re-read before each write so every point is appended right after
                // the previous one, with no separator added.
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

    public boolean isBatteryWearTestFilePresent(){
        boolean isExists = false;
        try {
            File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BatteryWear");
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }

            // Reassigns the shared file field, so later calls to writeDataPoints and getFile act
            // on batterywearlog.csv.
            file = new File(rootDir, "batterywearlog.csv");
            isExists = file.exists();

        }catch (Exception e){}
        return isExists;
    }

}
