/*
 * Runs a battery-wear evaluation in two parts, both through one lazily created shared instance.
 * The first part starts or stops a foreground service with thresholds saved in preferences, and
 * reads back a health result from stored journey and health records. The second part samples
 * instantaneous battery current for ten seconds from BatteryManager, or also from
 * ACTION_BATTERY_CHANGED broadcasts when the API reading is unusable. It streams each sample to a
 * listener and reports the collected list once the timer finishes. The fields shared between
 * getFuelGuageDetail, the timer, the receiver and cancelTimer carry the state of one sampling run.
 */
package com.pelritix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.pelritix.communicator.FuelGuage;
import com.pelritix.database.DatabaseHelper;
import com.pelritix.database.HealthPojo;
import com.pelritix.database.JourneyPojo;
import com.pelritix.foregroundService.BatteryWearForegroundService;
import com.pelritix.util.AppUtils;
import com.pelritix.util.csvutils.CsvBatteryWearSessionRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BatteryInfo {

    public static final String TAG = "BatteryInfo";

    /**
     * Holds the single instance that getInstance creates on first use. Every caller that goes
     * through getInstance therefore shares the same sampling fields below.
     */
    public static BatteryInfo sDiagnosticSdk;
    public AppUtils appUtils;
    public static BatteryInfo getInstance() {
        if (sDiagnosticSdk == null)
            sDiagnosticSdk = new BatteryInfo();
        return sDiagnosticSdk;
    }
    /**
     * Fetched anew on each getFuelGuageDetail call. The timer reads this field, and a null value
     * makes each tick log and skip.
     */
    public BatteryManager mBatteryManager;
    /**
     * Holds the last raw reading from BATTERY_PROPERTY_CURRENT_NOW, which the timer overwrites on
     * every tick.
     */
    public long currentNow = 0;
    public MyCountDownTimer countDownTimer;
    /**
     * Holds the context of the latest sampling run, kept so that cancelTimer and the next
     * getFuelGuageDetail can unregister the receiver from the same context that registered it.
     */
    public Context mContext;
    public FuelGuageListner fuelGuageListner;
    /**
     * Holds API samples in microamperes, and receiver samples as received. getFuelGuageDetail
     * recreates both lists on each run, and each list holds at most eleven entries because of the
     * "<= 10" checks.
     */
    public List<Integer> currentApiList;
    /**
     * Set just before registerReceiver and cleared after unregisterReceiver, so that an
     * unregistered receiver is never unregistered.
     */
    public boolean isReceiverRegistered;
    public BatteryInfoReceiver batteryInfoReceiver;
    public List<Integer> currentReceiverList;
    public int receiverCurrent =0;
    public int count = 0;

    /**
     * Start service to start BatteryWear valuation
     * @param context
     * @param data
     * @throws Exception
     */
    public void startBatteryWearService(Context context, BatteryInputData data) throws Exception {
        // Validation runs in order: context, then token expiry, then data. Any failure throws
        // before a preference is written.
        if(context == null){
            LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", " context is null");
            throw new Exception("Null argument exception");
        }
        appUtils = new AppUtils(context);
        if(appUtils.isTokenExpired()){
            LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "Token is expired.Please register");
            throw new Exception("Token is expired.Please register");
        }
        if(data == null){
            Exception exception = new Exception("Null argument exception");
            LoggerSDK.getInstance().log(context,Log.ERROR, TAG, "startBatteryWearService", "Exception "+exception.getMessage());
            throw exception;
        }
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "");

        AppUtils appUtil = new AppUtils(context);
        // Each threshold is written unconditionally, so a BatteryInputData field left at 0 stores
        // 0. The readers' own defaults of 20, 3 and 730 then no longer apply.
        appUtil.savePrefInt("battery_wear_diff_value",data.getBatteryDifferenceThreshold());
        appUtil.savePrefInt("session_count",data.getSessionThreshold());
        appUtil.savePrefInt("device_designed_capacity",data.getDesignedCapacity());
        appUtil.savePrefInt("battery_wear_duration_diff_value",data.getDurationDifference());
        appUtil.savePrefInt("battery_wear_battery_number",data.getNumberOfBattery());

        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService"," battery diff % "+data.getBatteryDifferenceThreshold());
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", " session value "+data.getSessionThreshold());
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "designed capacity "+data.getDesignedCapacity());
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "duration for valuation "+data.getDurationDifference());
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "battery count "+data.getNumberOfBattery());

        // The preferences above are already saved when this check finds the service running, so
        // new thresholds take effect even though the call then throws.
        if(!appUtil.isMyServiceRunning(BatteryWearForegroundService.class,context)){
            Intent intent = new Intent(context, BatteryWearForegroundService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");
            // From API 26 onwards, Android requires startForegroundService for a service that will
            // promote itself to the foreground. Older versions use plain startService.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                context.startForegroundService(intent);
            }

        } else{
            LoggerSDK.getInstance().log(context,Log.INFO, TAG, "startBatteryWearService", "service already running");
            throw new Exception("Service already running");
        }
    }

    /**
     * Stop service to stop BatteryWear valuation
     * @param context
     * @throws Exception
     */
    public void stopForegroundService(Context context) throws Exception{
        try {
            if(context == null){
                throw new Exception("Null argument exception");
            }
            LoggerSDK.getInstance().log(context,Log.INFO, TAG, "stopForegroundService", "");

            AppUtils appUtils = new AppUtils(context);
            // Stores status 2 in preferences before the stop intent is sent.
            appUtils.savePrefInt("serviceStatus",2);

            Intent stopIntent = new Intent(context, BatteryWearForegroundService.class);
            stopIntent.setAction("ACTION_STOP");
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.stopService(stopIntent);
            } else {
                context.stopService(stopIntent);
            }
        } catch (Exception e){
            LoggerSDK.getInstance().log(context,Log.ERROR, TAG, "stopForegroundService", " exception "+e.getMessage());
            throw e;
        }
    }

    /**
     * Get latest stored result information of BatteryWear valuation
     * @param context
     * @return
     * @throws Exception
     */
    public JSONObject getBatteryInformation(Context context) throws Exception {
        JSONObject jResult = new JSONObject();
        if(context == null) {
            Exception exception = new Exception("Null argument exception");
            LoggerSDK.getInstance().log(context,Log.ERROR, TAG, "getBatteryInformation", " Exception "+exception.getMessage());
            throw exception;
        }
        JSONObject jObj = new JSONObject();
        DatabaseHelper db = new DatabaseHelper(context);
        List<HealthPojo> healthList = db.getAllHealthRecord();
        // Picks the first matching case in priority order: a stored health record, then enough
        // valid sessions, then at least one valid session, then none. Only the first case reports
        // real capacity and health. The others report 0 with a reason code and the current time.
        if(healthList != null && healthList.size() > 0){
            jObj.put("Execution_Mode", 1);
            // Only element 0 is read, which matches insertBatteryHealthData keeping at most one
            // health row.
            jObj.put("Current_Capacity",healthList.get(0).getCurrentCapacity());
            jObj.put("Battery_Health",healthList.get(0).getBatteryHealth());
            jObj.put("Designed_Capacity",getDesignedCapacity(context));
            jObj.put("Date_time",healthList.get(0).getDateEpoch());
            jObj.put("Reason",healthList.get(0).getReason());
            jResult.put("BatteryWear_Result",jObj);
        } else if(isSessionValidRecordPresent(context)){
            jObj.put("Execution_Mode", 1);
            jObj.put("Current_Capacity",0);
            jObj.put("Battery_Health",0);
            jObj.put("Designed_Capacity",getDesignedCapacity(context));
            jObj.put("Date_time",getCurrentDateTime());
            jObj.put("Reason",9203);  // enough valid sessions but no health record stored
            jResult.put("BatteryWear_Result",jObj);
        } else if(isAnySessionValidRecordPresent(context)){
            jObj.put("Execution_Mode", 1);
            jObj.put("Current_Capacity",0);
            jObj.put("Battery_Health",0);
            jObj.put("Designed_Capacity",getDesignedCapacity(context));
            jObj.put("Date_time",getCurrentDateTime());
            jObj.put("Reason",9202);  // Number of valid session not satisfied .Valuation is pending
            jResult.put("BatteryWear_Result",jObj);
        } else{
            // no valid records present
            jObj.put("Execution_Mode", 1);
            jObj.put("Current_Capacity",0);
            jObj.put("Battery_Health",0);
            jObj.put("Designed_Capacity",getDesignedCapacity(context));
            jObj.put("Date_time",getCurrentDateTime());
            jObj.put("Reason",9201);  // ValidRecord not present : Battery valuation is pending
            jResult.put("BatteryWear_Result",jObj);
        }
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "getBatteryInformation"," jResult "+jResult);
        // The database is closed only after every branch has finished its queries, including those
        // inside the isSession… helpers, which open and close their own helpers.
        db.closeDB();
        return jResult;
    }

    /**
     * This method is to check if there is any previous health record from BatteryWear
     * @param context
     * @return
     * @throws Exception
     */
    public boolean isHealthRecordPresent(Context context) throws Exception {
        boolean isRecordPresent = false;
        if(context == null)
            throw new Exception("Null argument exception");
        DatabaseHelper db = new DatabaseHelper(context);
        List<HealthPojo> healthList = db.getAllHealthRecord();
        // A null list and an empty list both count as no record.
        if(healthList != null && healthList.size() > 0){
            isRecordPresent = true;
        }
        db.closeDB();
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "isHealthRecordPresent", " "+isRecordPresent);
        return isRecordPresent;
    }

    /**
     * This method is to extract all session recorded from journey data base
     * @param context
     * @return
     * @throws Exception
     */
    public List<JourneyPojo> getAllSessionRecord(Context context) throws Exception{
        if(context==null){
            throw new Exception("Null argument exception");
        }
        DatabaseHelper db = new DatabaseHelper(context);
        List<JourneyPojo> jouneryList = db.getAllJouneryRecord();
        // The list is returned after the helper is closed, so it must already hold its rows and
        // not depend on an open cursor.
        db.closeDB();
        return jouneryList;
    }

    /**
     * This method is to extract all valid session from journey data base
     * @param context
     * @return
     * @throws Exception
     */
    public List<JourneyPojo> getAllValidSessionRecord(Context context) throws Exception {
        if(context==null){
            throw new Exception("Null argument exception");
        }
        AppUtils appUtils = new AppUtils(context);
        // 730 is the fallback used only when the preference was never saved. The value sets the
        // time window passed to getValidTimeRangeJourneyRecord.
        int durationDifference = appUtils.getPrefInt("battery_wear_duration_diff_value",730);
        DatabaseHelper db = new DatabaseHelper(context);
        List<JourneyPojo> jouneryList = db.getValidTimeRangeJourneyRecord(durationDifference);
        db.closeDB();
        return jouneryList;
    }

    /**
     * This method is to get valid session data from journey data base as CSV
     * @param context
     * @return
     * @throws Exception
     */
    public File getRecordDataFile(Context context) throws Exception {
        CsvBatteryWearSessionRecord dataObj = null;
        File file = null;
        // Returns null when the context is null or no valid session exists. The CSV file is still
        // created first in the second case, but it gets no rows and is not returned.
        if( context != null){
            dataObj =new CsvBatteryWearSessionRecord(context);
            dataObj.createSessionRecordCSVFile();
            List<JourneyPojo> jouneryList = getAllValidSessionRecord(context);
            List<String> listStr = new ArrayList<>();
            if(jouneryList != null && jouneryList.size() > 0){
                for(int i=0; i < jouneryList.size();i++){
                    JourneyPojo journeyPojo = jouneryList.get(i);
                    String data = "";
                    // Each row starts with a newline and holds seven comma-space separated fields:
                    // count, start level, end level, session capacity, status, start epoch, end
                    // epoch. Example: "\n4, 90, 60, 1200, 2, 1700000000000, 1700003600000".
                    data = "\n"+journeyPojo.getJourneyCount()+", "+journeyPojo.getStartBatteryLevel()+", "+journeyPojo.getEndBatteryLevel()+", "+journeyPojo.getSessionCapacity()+", "+journeyPojo.getBatteryStatus()+", "+journeyPojo.getJouneyStartDateEpoch()+", "+journeyPojo.getJouneyEndDateEpoch();
                    listStr.add(data);
                    LoggerSDK.getInstance().log(context,Log.DEBUG, TAG, "getRecordDataFile", " data :: "+data);
                }
                // Writes all rows in one call after the loop rather than one call per row.
                dataObj.writeDataPoints(listStr);

                file = dataObj.getFile();
                if(file != null){
                    LoggerSDK.getInstance().log(context,Log.INFO, TAG, "getRecordDataFile", " file size "+file.length());
                } else{
                    LoggerSDK.getInstance().log(context,Log.INFO, TAG, "getRecordDataFile", " file is null");
                }
            }
        }
        return file;
    }

    /**
     * This helper method is to check if number of valid session are satisfied for health calculation
     * @param context
     * @return
     * @throws Exception
     */
    public boolean isSessionValidRecordPresent(Context context) throws Exception{
        boolean isSessionValid = false;
        if(context == null)
            throw new Exception("Null argument exception");
        AppUtils appUtil = new AppUtils(context);
        // The defaults 20, 3 and 730 apply only if startBatteryWearService never saved these keys.
        // Example: with session 3, finding 3 valid journeys gives true and finding 2 gives false.
        int difference = appUtil.getPrefInt("battery_wear_diff_value",20);
        int session = appUtil.getPrefInt("session_count",3);
        int durationDifference = appUtil.getPrefInt("battery_wear_duration_diff_value",730);
        DatabaseHelper db = new DatabaseHelper(context);
        // Valid journeys are those matching both the battery-difference threshold and the duration
        // window, as decided by getValidJourneyRecord.
        List<JourneyPojo> validJouneryList = db.getValidJourneyRecord(difference,durationDifference);
        int validCount = 0;
        if(validJouneryList != null){
            validCount = validJouneryList.size();
        }
        db.closeDB();
        if(validCount >= session){
            isSessionValid = true;
        }
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "isSessionValidRecordPresent"," "+isSessionValid);
        return isSessionValid;
    }

    /**
     * This helper method is to check if there are 1 or n valid records in DB for valuation
     * @param context
     * @return
     * @throws Exception
     */
    public boolean isAnySessionValidRecordPresent(Context context) throws Exception{
        boolean isSessionValid = false;
        if(context == null)
            throw new Exception("Null argument exception");
        AppUtils appUtil = new AppUtils(context);
        int difference = appUtil.getPrefInt("battery_wear_diff_value",20);
        int session = appUtil.getPrefInt("session_count",3);
        int durationDifference = appUtil.getPrefInt("battery_wear_duration_diff_value",730);
        DatabaseHelper db = new DatabaseHelper(context);
        // Uses the same query as isSessionValidRecordPresent, but only needs a count above zero.
        // Example: one valid journey returns true even when the session threshold is 3.
        List<JourneyPojo> validJouneryList = db.getValidJourneyRecord(difference,durationDifference);
        int validCount = 0;
        if(validJouneryList != null){
            validCount = validJouneryList.size();
        }
        db.closeDB();
        if(validCount > 0){
            isSessionValid = true;
        }
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "isAnySessionValidRecordPresent"," "+isSessionValid);
        return isSessionValid;
    }

    /**
     * This helper method is to get the balance valid session required for health calculation
     * @param context
     * @return
     * @throws Exception
     */
    public int getRemainingChargeCount(Context context) throws  Exception{
        int iRemainingchargeCount = 0;
        if(context == null)
            throw new Exception("Null argument exception");
        AppUtils appUtil = new AppUtils(context);
        int difference = appUtil.getPrefInt("battery_wear_diff_value",20);
        int session = appUtil.getPrefInt("session_count",3);
        int durationDifference = appUtil.getPrefInt("battery_wear_duration_diff_value",730);
        DatabaseHelper db = new DatabaseHelper(context);
        List<JourneyPojo> validJouneryList = db.getValidJourneyRecord(difference,durationDifference);
        int validCount = 0;
        if(validJouneryList != null){
            validCount = validJouneryList.size();
        }
        db.closeDB();
        // Clamped at zero so that surplus sessions never produce a negative count. Example:
        // session 3 with 1 valid journey gives 2, and with 5 valid journeys gives -2, which
        // becomes 0.
        iRemainingchargeCount = session - validCount;
        if(iRemainingchargeCount < 0){
            iRemainingchargeCount = 0;
        }
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "iRemainingchargeCount"," "+iRemainingchargeCount);
        return iRemainingchargeCount;
    }

    /**
     * This method is to know if foreground service is running or not
     * @param context
     * @return
     * @throws Exception
     */
    public boolean isFGServiceRunning(Context context) throws  Exception{
        boolean myServiceRunning = false;
        if(context == null)
            throw new Exception("Null argument exception");
        AppUtils appUtils = new AppUtils(context);
        // Delegates entirely to AppUtils.isMyServiceRunning, the same check
        // startBatteryWearService uses to refuse a second start.
        myServiceRunning = appUtils.isMyServiceRunning(BatteryWearForegroundService.class,context);
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "isFGServiceRunning"," "+myServiceRunning);
        return myServiceRunning;
    }

    public int getDesignedCapacity(Context context){
        AppUtils appUtils = new AppUtils(context);
        // A saved preference wins. Otherwise the capacity fetched by AppUtils, cast to int, is the
        // default.
        int designedCapacity = appUtils.getPrefInt("device_designed_capacity",(int)appUtils.fetchBatteryDesignedCapacity());
        LoggerSDK.getInstance().log(context,Log.INFO, TAG, "getDesignedCapacity"," Designed capacity "+designedCapacity);
        return designedCapacity;
    }

    public void insertJourneyData(Context context,JourneyPojo journeyPojo){
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertJourney(journeyPojo);
        db.closeDB();
    }

    public void insertBatteryHealthData(Context context,HealthPojo healthPojo){
        DatabaseHelper db = new DatabaseHelper(context);
        // Keeps at most one health row: an existing row is updated in place, and the first record
        // is inserted.
        if(db.getHealthCount() > 0){
            db.updateHealthRecord(healthPojo);
        } else {
            db.insertHealth(healthPojo);
        }
        db.closeDB();
    }

    /**
     * Returns epoch milliseconds, the value placed in Date_time when no health record exists.
     */
    public final long getCurrentDateTime() {
        return System.currentTimeMillis();
    }

    // FuelGuage

    /**
     * Fetch Current instantaneous value.
     * Values are sampled every 1000 ms for 10 seconds. If the value was unable to fetch from APIs,
     * a battery broadcast receiver is registered as well.
     * @param mContext
     * @param mfuelGuageListner
     * @throws Exception
     */
    public void getFuelGuageDetail(Context mContext, FuelGuageListner mfuelGuageListner) throws Exception {
        if(mContext == null){
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "getFuelGuageDetail", " context is null");
            throw new Exception("Null argument exception");
        }

        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "getFuelGuageDetail", "");
        // Cancels any earlier run's timer first, so that repeated calls never leave two timers
        // feeding the same lists.
        if(countDownTimer != null)
            countDownTimer.cancel();
        if(isReceiverRegistered){
            // Unregisters through the previous run's context before mContext is replaced on the
            // next lines. Reversing this order would unregister against the new context.
            this.mContext.unregisterReceiver(batteryInfoReceiver);
            isReceiverRegistered = false;
        }
        this.fuelGuageListner = mfuelGuageListner;
        this.mContext = mContext;
        this.currentApiList = new ArrayList<>();
        this.currentReceiverList = new ArrayList<>();
        batteryInfoReceiver = new BatteryInfoReceiver();
        mBatteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        // Takes one probe reading to choose the sampling mode. It is not added to either sample
        // list.
        currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "getFuelGuageDetail"," currentNow "+currentNow);

        // A reading is treated as invalid when it is 0 or equals the int or long minimum or
        // maximum. Any other value, positive or negative, selects API sampling.
        if( currentNow != 0 && currentNow != Long.MAX_VALUE && currentNow != Integer.MAX_VALUE && currentNow != Long.MIN_VALUE && currentNow != Integer.MIN_VALUE ){
            // APIs are working
            countDownTimer = new MyCountDownTimer(10000, 1000);
            countDownTimer.start();
        } else {
            // APIs are not working
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "getFuelGuageDetail"," currentNow not valid going for receiver");
            // The fallback still runs the same timer, both to poll the API in case it starts
            // answering and to end the run after ten seconds.
            countDownTimer = new MyCountDownTimer(10000, 1000);
            countDownTimer.start();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            isReceiverRegistered = true;
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering typically delivers the
            // current battery intent at once, followed by later changes.
            mContext.registerReceiver(batteryInfoReceiver, filter);
        }
    }

    /**
     * Drives a sampling run. Each tick polls the current and forwards valid readings, and onFinish
     * hands control to cancelTimer to report the result.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if( mBatteryManager != null){
                // Re-reads the current on each tick rather than reusing the probe value from
                // getFuelGuageDetail.
                currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                if( currentNow != 0 && currentNow != Long.MAX_VALUE && currentNow != Integer.MAX_VALUE && currentNow != Long.MIN_VALUE && currentNow != Integer.MIN_VALUE ){
                    if(fuelGuageListner != null){
                        // The listener receives the raw API value, cast to int, before any unit
                        // conversion. Only the final list is converted to mA.
                        fuelGuageListner.OnNext((int) currentNow);
                    }
                    // Once eleven samples are stored, later valid readings still reach OnNext but
                    // are no longer kept.
                    if(currentApiList.size() <= 10){
                        currentApiList.add((int) currentNow);
                    }
                }
                if(mContext != null)
                    LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "timer tick"," current now "+currentNow);
            } else {
                if(mContext != null)
                    LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "timer tick"," battery manager is null");
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "timer "," finish");
            // Reaching the end of the countdown is the normal way a sampling run completes and
            // reports to the listener.
            cancelTimer();
        }
    }

    /**
     * Relies on getFuelGuageDetail having created both lists and set mContext. Unlike onFinish, it
     * can also be called directly to end a run early and report whatever was collected.
     */
    public final void cancelTimer(){
        if(countDownTimer != null)
            countDownTimer.cancel();
        if(isReceiverRegistered){
            mContext.unregisterReceiver(batteryInfoReceiver);
            isReceiverRegistered = false;
        }

        // API samples take precedence over receiver samples. The receiver list is used only when
        // no API reading was valid, and OnError fires when both are empty.
        if(currentApiList.size() > 0){
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "cancelTimer "," valid guage ");
            FuelGuage fuelGuage = new FuelGuage();
            List<Integer> currentApiMaList = new ArrayList<>();
            for (Integer value : currentApiList) {
                // BATTERY_PROPERTY_CURRENT_NOW is in microamperes, so integer division by 1000
                // gives milliamperes. Example: -1250000 becomes -1250 and 999 becomes 0.
                currentApiMaList.add(value / 1000);
            }
            fuelGuage.setBatteryCurrent(currentApiMaList);
            fuelGuage.setValidGuage(true);
            fuelGuage.setCurrentUnit("mA");
            if(fuelGuageListner != null){
                fuelGuageListner.OnComplete(fuelGuage);
            }
        } else if(currentReceiverList.size() > 0){
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "cancelTimer "," valid guage ");
            FuelGuage fuelGuage = new FuelGuage();
            // Receiver values are passed on without conversion, yet they are labelled mA like the
            // API path.
            fuelGuage.setBatteryCurrent(currentReceiverList);
            fuelGuage.setValidGuage(true);
            fuelGuage.setCurrentUnit("mA");
            if(fuelGuageListner != null){
                fuelGuageListner.OnComplete(fuelGuage);
            }
        } else {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "cancelTimer "," not valid guage ");
            if(fuelGuageListner != null){
                Exception e = new Exception("Unable to determine fuel guage");
                fuelGuageListner.OnError(e);
            }
        }
    }

    /**
     * Collects fallback samples from battery-changed broadcasts into currentReceiverList while the
     * timer runs.
     */
    public class BatteryInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPresent = intent.getBooleanExtra("present", false);
            BaseBundle extras = intent.getExtras();
            if(isPresent){
                if(extras != null){
                     // Bundle.getInt returns 0 when the "current_avg" extra is missing, and the
                     // zero check below then discards that value.
                     receiverCurrent = extras.getInt("current_avg");
                     if(receiverCurrent != 0 && receiverCurrent != Long.MAX_VALUE && receiverCurrent != Integer.MAX_VALUE && receiverCurrent != Long.MIN_VALUE && receiverCurrent != Integer.MIN_VALUE){
                         if(fuelGuageListner != null){
                             fuelGuageListner.OnNext(receiverCurrent);
                         }
                         // Uses the same cap as the API path, so at most eleven receiver samples
                         // are kept.
                         if(currentReceiverList.size() <= 10){
                             currentReceiverList.add(receiverCurrent);
                         }
                     }
                }
            }
        }
    }
}
