/*
 * Keeps a battery-wear text log and derives a battery health figure from stored journey records.
 * isResultCalculationDoneDb reads limits from preferences and sums the level drop and session
 * capacity over valid journeys. From those sums it computes capacity per 100 level points and
 * health as a percentage of designed capacity. insertInDatabase then adjusts and clamps the values
 * and writes them with a reason code to a single health row. The date helpers supply the log
 * timestamp and the epoch seconds stored with each record.
 */
package com.pelritix.util.csvutils;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.database.DatabaseHelper;
import com.pelritix.database.HealthPojo;
import com.pelritix.database.JourneyPojo;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CsvBatteryWearFg {

    public static final String TAG = "CsvBatteryWearFg";
    public Context mContext;
    /**
     * Assigned by both createBatteryWearFGLogCSVFile and isBatteryWearTestLogFilePresent, so it
     * holds whichever file the last of those calls resolved.
     */
    public File logFile;

    public File statusChangeFile;
    public File file;
    public File rootDir;

    public CsvBatteryWearFg(Context context){
        this.mContext = context;
    }

    public void writeFGLogs(String logs){
    }

    public void createBatteryWearFGLogCSVFile(String fileName) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "createCSVFileForBatteryWear:", "");


            // The parent of getExternalFilesDir(null) is the app's own directory on external
            // storage, one level above its files folder.
            File rootDir = new File(mContext.getExternalFilesDir(null).getParent());
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }

            logFile = new File(rootDir, fileName);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            long fileSize = logFile.length();

            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            // Seeking to the previous length appends to the file instead of overwriting it; no
            // line break is added after the text.
            raf.seek(fileSize);

            String newLine = getCurrentDateTime() + " : Log file created";
            raf.writeBytes(newLine);
            raf.close();

        } catch (Exception ex) {

        }

    }

    /**
     * Looks only for the fixed name batterywearlogs.txt, whatever name was given to
     * createBatteryWearFGLogCSVFile.
     */
    public boolean isBatteryWearTestLogFilePresent(){
        boolean isExists = false;
        try {
            File rootDir = new File(mContext.getExternalFilesDir(null).getParent());
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }

            logFile = new File(rootDir, "batterywearlogs.txt");
            isExists = logFile.exists();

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


    public String getCurrentDateTime() {
        // Day-first pattern on a 12-hour clock with an AM/PM marker; isValidTimeRange parses this
        // same pattern back.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        Date resultdate = new Date(System.currentTimeMillis());
        return sdf.format(resultdate);
    }

    /**
     * Whole seconds since the epoch, stored as the date of each health record.
     */
    public long getCurrentDateTimeEpoch() {
        return (System.currentTimeMillis() / 1000);
    }


    /**
     * Returns true only when a health result was stored with reason 9251. Every branch that
     * finishes without an exception writes one health record. The defaults are a level-difference
     * limit of 20, a duration limit of 730 and a session threshold of 3.
     */
    public boolean isResultCalculationDoneDb(){
        boolean isDone = false;
        AppUtils appUtils = new AppUtils(mContext);
        int intervalLimit = appUtils.getPrefInt("battery_wear_diff_value", 20);
        int deviceDesignedCapacity = appUtils.getPrefInt("device_designed_capacity", 0);
        int validationTimeLimit  = appUtils.getPrefInt("battery_wear_duration_diff_value", 730);
        // A stored designed capacity of 0 means none was saved, so the value comes from
        // AppUtils.fetchBatteryDesignedCapacity instead.
        double initialCapacity = deviceDesignedCapacity != 0 ? deviceDesignedCapacity : appUtils.fetchBatteryDesignedCapacity();
        try{

           DatabaseHelper dbHelper = new DatabaseHelper(mContext);
          List<JourneyPojo> journeyPojoList = dbHelper.getValidJourneyRecord(intervalLimit ,validationTimeLimit);
            if(journeyPojoList != null && journeyPojoList.size() > 0){
                int dataCount = journeyPojoList.size();
                int totalBatterylevelDrop = 0;
                double totalCapacityConsumed = 0.0;

                int sessionCount = 0;
                // Accumulates over every valid journey; sessionCount ends equal to the list size.
                for(int i = 0; i< journeyPojoList.size(); i++){
                    JourneyPojo journeyPojo = journeyPojoList.get(i);
                    int startLevel = journeyPojo.getStartBatteryLevel();
                    int endLevel = journeyPojo.getEndBatteryLevel();
                    double totalCurrent = journeyPojo.getSessionCapacity();
                    // The drop is summed as end minus start, so its sign follows the stored
                    // levels.
                    totalBatterylevelDrop += (endLevel - startLevel);
                    totalCapacityConsumed+= totalCurrent;
                    sessionCount++;

                    long intPart = Math.round(totalCapacityConsumed);
                    long longpart = intPart * 100;
                    int capacityPerPercentage = (Math.round((float)longpart/(totalBatterylevelDrop)));

                    int healthPercentage = 0;
                    if(initialCapacity != 0){
                        healthPercentage = Math.round((float)((capacityPerPercentage * 100)/initialCapacity));
                    }
                }

                if(dataCount == 0){
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isResultCalculationDoneDb ",  "getValidJourneyRecord dataCount = "+dataCount );
                    isDone = false;
                    insertInDatabase(0, 9201, 0);
                }else{
                    // Zero totals leave nothing to divide by, so reason 9202 is stored with zero
                    // health and zero capacity.
                    if(totalCapacityConsumed == 0 || totalBatterylevelDrop == 0) {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isResultCalculationDone", "no suffient data loop ");
                        insertInDatabase(0, 9202, 0);
                        isDone = false;
                    }else {

                        // Example: sessions of 1000.4 and 999.8 sum to 2000.2, which rounds to
                        // 2000. With a total drop of 40, 2000*100/40 gives 5000. Against an
                        // initial capacity of 4000, 500000/4000.0 gives health 125, which
                        // insertInDatabase later clamps to 100.
                        int capacityPerPercentage = (Math.round((float) (Math.round(totalCapacityConsumed) * 100) / (totalBatterylevelDrop)));
                        int healthPercentage = 0;
                        if (initialCapacity != 0) {
                            healthPercentage = Math.round((float) ((capacityPerPercentage * 100) / initialCapacity));
                        }
                        int sessionThreshold = appUtils.getPrefInt("session_count", 3);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isResultCalculationDoneDb ", "getValidJourneyRecord dataCount = " + dataCount + " sessions done " + sessionCount + " session threshold " + sessionThreshold);
                        // Below the threshold (default 3 sessions) the computed values are
                        // discarded and reason 9202 is stored instead.
                        if (sessionCount >= sessionThreshold) {
                            // enough sessions recorded: store the computed health
                            isDone = true;
                            insertInDatabase(healthPercentage, 9251, capacityPerPercentage);
                        } else {
                            insertInDatabase(0, 9202, 0);
                        }
                    }
                }


            }else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isResultCalculationDone",  "valid journey record count is 0 ");
                isDone = false;
                    insertInDatabase(0, 9202, 0);
            }

        }catch (Exception e){

        }

        return isDone;
    }

    /**
     * startTime must be epoch milliseconds. Formatting the current time and parsing it back drops
     * the milliseconds before the difference is taken. A start time in the future gives a negative
     * difference, which counts as valid.
     */
    public final boolean isValidTimeRange(long startTime) {
        boolean isValid = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        try {
            String dateTime = getCurrentDateTime();
            Date resultdate =  sdf.parse(dateTime);
            long currentDateTime  = resultdate.getTime();
            // Integer division gives whole hours, so 730.9 hours becomes 730 and still passes the
            // default limit of 730.
            long durationDiff  = (currentDateTime - startTime)/(1000 * 60 * 60);
            AppUtils appUtils = new AppUtils(mContext);
            int DIFF_VALUE_FOR_RESULT_DURATION = appUtils.getPrefInt("battery_wear_duration_diff_value", 730);

            if(durationDiff <= DIFF_VALUE_FOR_RESULT_DURATION){
                isValid = true;
            }
        } catch (ParseException e) {
        }
        return isValid;
    }

    /**
     * A battery count above 1 doubles the health before the clamp: 60 becomes 120, which is capped
     * at 100. Capacity is capped at the initial capacity unless it is 0. The health table is kept
     * at one row: an existing row is updated, otherwise one is inserted.
     */
    public final void insertInDatabase(int healthPercentage, int reason, int capacityPerPercentage){
        AppUtils appUtils = new AppUtils(mContext);
        int batteryCount = appUtils.getPrefInt("battery_wear_battery_number", 1);
        if(batteryCount > 1){
            healthPercentage = 2 *healthPercentage;
        }

        if(healthPercentage > 100){
            healthPercentage = 100;
        }

        int deviceDesignedCapacity = appUtils.getPrefInt("device_designed_capacity", 0);
        double initialCapacity = deviceDesignedCapacity != 0 ? deviceDesignedCapacity : appUtils.fetchBatteryDesignedCapacity();
        int batteryHealthCapacity = capacityPerPercentage;
        if(batteryHealthCapacity != 0 && batteryHealthCapacity > initialCapacity){
            batteryHealthCapacity = (int)initialCapacity;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        HealthPojo healthPojo = new HealthPojo();
        healthPojo.setBatteryHealth(healthPercentage);
        healthPojo.setCurrentCapacity(batteryHealthCapacity);
        healthPojo.setReason(reason);
        healthPojo.setDateEpoch(getCurrentDateTimeEpoch());
        int recordCount = dbHelper.getHealthCount();
        if(recordCount > 0){
            dbHelper.updateHealthRecord(healthPojo);
        }else{
            dbHelper.insertHealth(healthPojo);
        }
        dbHelper.closeDB();
    }
}
