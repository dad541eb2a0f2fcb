/*
 * Runs as a sticky foreground service that measures charging sessions to estimate battery
 * capacity. Start, update and stop requests arrive as intent actions in onStartCommand. Starting
 * posts the ongoing notification, reads the designed capacity and threshold from preferences,
 * registers the battery and power receivers and, if the device is already charging, opens a
 * session. While charging, a self-restarting countdown timer calls fetchBatteryInfo each second to
 * add the current in mA to a running total and count samples. On power disconnect,
 * calculateDataOnStatusChange turns those totals into a session capacity, stores it as a journey
 * row, resets them and posts a status notification; all of this state lives in fields shared by
 * the receivers and the timer.
 */
package com.pelritix.foregroundService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.work.WorkManager;

import com.pelritix.R;
import com.pelritix.common.BatteryInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.database.DatabaseHelper;
import com.pelritix.database.JourneyPojo;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.csvutils.CsvBatteryWearFg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryWearForegroundService extends Service {

    public static final String TAG = "BatteryWearForegroundService";
    /**
     * Intent actions dispatched by onStartCommand.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";

    public Context mContext = null;
    public CsvBatteryWearFg csvFileUtil;
    public BatteryWearServiceRestartBroadcastReceiver batteryWearServiceRestarterBroadcastReceiver;

    // Params required for estimating the battery capacity
    public int mStartingBatteryLevel = 0;
    /**
     * Battery percentage at session start and at the latest reading; their difference is compared
     * with batteryDiffThreshold.
     */
    public int endBatteryLevel = 0;
    public int startBatteryLevel = 0;
    /**
     * Filled from the "current_avg" extra of battery-changed broadcasts while a battery is
     * present.
     */
    public int receiverCurrent = 0;
    /**
     * Raw current read on each charging tick; its absolute value, converted to mA, is added to
     * currentTotal.
     */
    public long currentNow = 0;
    public long avgCurrent = 0;
    public BatteryManager mBatteryManager;
    /**
     * Upper bound for a stored session capacity; taken from preferences, or from AppUtils when the
     * preference is 0.
     */
    public double designedCapacity = 0;
    /**
     * When positive, it replaces designedCapacity on every charging tick.
     */
    public double designedCapacityByReflection = 0;

    /**
     * Length of one timer cycle; the timer ticks every second and restarts itself when the cycle
     * ends.
     */
    public int categoryTimeSlot = 60; // In seconds
    public int batteryTemperature;

    // List to store data points
    public List<String> dataPointsList = new ArrayList<>();

    public String deviceId = "NA";
    /**
     * Set only by ACTION_STOP; while false, onDestroy treats the teardown as system-initiated and
     * broadcasts the restart action.
     */
    public boolean isGetResultCalled = false;
    /**
     * Keeps a repeated start action from running setup again while the service is running.
     */
    public boolean isServiceStarted = false;
    public String responseData = "NA";
    public long levelEpochTime = 0;
    /**
     * Session start and latest-sample times in epoch seconds; their difference in hours scales the
     * average current into a capacity.
     */
    public long journeyEpochTime = 0;
    public long journeyEndEpochTime = 0;
    /**
     * Number of charging samples since the last stored session; updateOperation restarts
     * collection only when it is zero or less.
     */
    public int journeyCount = 0;
    public double currentTotal = 0.0;
    /**
     * Minimum rise in percentage points for a session to count; the default 20 is overridden by
     * the "battery_wear_diff_value" preference.
     */
    public int batteryDiffThreshold = 20;
    public int screenStatus = 0;
    public int chargingDataPoints = 0;
    public long DATA_DURATION = LibConstants.DATA_COLLECTION_DURATION * 1000; // Milliseconds
    /**
     * Tells unregisterReceiver whether the battery and power receivers are registered, so repeated
     * calls do nothing.
     */
    public boolean receiverRegistered = false;
    /**
     * -1 before any state is known, 1 while charging, 0 after a power disconnect.
     */
    public int batteryStatus = -1;
    /**
     * Limits the "charging done" notification to once per session; cleared on start and on
     * disconnect.
     */
    public boolean isNotificationShown = false;
    /**
     * Keeps startDataCollection from reopening a session that is already running; cleared on stop
     * and when a result is ready.
     */
    public boolean isDeviceDataCollectionStarted = false;
    public CountDownTimer countDownTimer;
    public PowerConnectionReceiver powerConnectionReceiver;
    public PlugInControlReceiver plugInControlReceiver;

    public BatteryInfoReceiver batteryInfoReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "onCreate", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "onStartCommand", "");
        if(intent != null) {
            // Set before any action because AppUtils, DatabaseHelper and the vibrator lookup all
            // use mContext.
            mContext = getApplicationContext();
            String action = intent.getAction();
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "onStartCommand", " action " + action);
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    if (!isServiceStarted) {
                        isNotificationShown = false;
                        isServiceStarted = true;
                        startForegroundService();
                        startDataCollection();
                    }
                    break;
                case ACTION_UPDATE:
                    updateOperation();
                    break;
                case ACTION_STOP:
                    // Marks this stop as requested so onDestroy does not send the restart
                    // broadcast.
                    isGetResultCalled = true;
                    isDeviceDataCollectionStarted = false;
                    stopForegroundService();
                    break;
            }
        } else {
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "onStartCommand", " intent is null");
        }
        return START_STICKY;
    }

    /**
     * Runs only when no samples have been counted since the last stored session. It re-posts the
     * foreground notification and unregisters the old receivers first, because startDataCollection
     * registers new ones.
     */
    public final void updateOperation() {

        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "updateOperation", " journeyCount " + journeyCount);
        if (journeyCount <= 0) {
            startForegroundService();
            // New journey started
            unregisterReceiver();
            startDataCollection();
        }
    }

    /**
     * Loads the device id, designed capacity and threshold, registers receivers and, if charging
     * without a running session, opens one: status 1, start and end level both set to the current
     * percentage, the start time recorded and the timer restarted.
     */
    public final void startDataCollection() {
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "startDataCollection", " ");
        AppUtils appUtils = new AppUtils(mContext);
        deviceId = appUtils.getId();
        int value = appUtils.getPrefInt("device_designed_capacity", 0);
        batteryDiffThreshold = appUtils.getPrefInt("battery_wear_diff_value", 20);
        if(value != 0) {
            designedCapacity = value;
        } else {
            designedCapacity = appUtils.fetchBatteryDesignedCapacity();
        }
        registerReceiver();
        // fetchBatteryInfo and PowerConnectionReceiver read levels and current through this
        // manager.
        mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "startDataCollection",
                " appUtils.isCharging(this) " + appUtils.isCharging(this) + " isDeviceDataCollectionStarted " + isDeviceDataCollectionStarted);
        if (appUtils.isCharging(this) && !isDeviceDataCollectionStarted) {
            batteryStatus = 1;
            isDeviceDataCollectionStarted = true;
            startBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            endBatteryLevel = startBatteryLevel;
            journeyEpochTime = System.currentTimeMillis() / 1000;
            // Cancelling before starting makes the single timer instance begin a full cycle from
            // now.
            cancelTimer();
            startTimer();
        }
    }

    /**
     * Creates the timer lazily once (60 000 ms cycle, 1000 ms ticks) and reuses that instance on
     * every later start.
     */
    public final void startTimer(){
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "startTimer", "");
        if(countDownTimer == null)
        countDownTimer = new BatteryCountDownTimer(categoryTimeSlot * 1000, 1000);

        countDownTimer.start();
    }

    public final void registerReceiver() {
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "registerReceiver ", "");
        batteryInfoReceiver = new BatteryInfoReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // battery state right after registration.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Set before registering so unregisterReceiver knows the receivers need removing.
        receiverRegistered = true;
        registerReceiver(batteryInfoReceiver, intentFilter);

        // Service Restart
        if (batteryWearServiceRestarterBroadcastReceiver == null) {
            batteryWearServiceRestarterBroadcastReceiver = new BatteryWearServiceRestartBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("BATTERY_WEAR_CUSTOM_ACTION");
            registerReceiver(batteryWearServiceRestarterBroadcastReceiver, filter);
        }

        // Registering power connection class
        powerConnectionReceiver = new PowerConnectionReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerConnectionReceiver, ifilter);

        // Registered for the same power connect and disconnect actions as powerConnectionReceiver.
        plugInControlReceiver = new PlugInControlReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter1.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(plugInControlReceiver, intentFilter1);
    }

    /**
     * Creates the log file once, records serviceStatus 1 in preferences, makes sure the timer
     * object exists and posts the ongoing notification unless one with id 1 is already active.
     */
    public final void startForegroundService() {

        // Create the CSV log file
        if (csvFileUtil == null) {
            csvFileUtil = new CsvBatteryWearFg(this);
            csvFileUtil.createBatteryWearFGLogCSVFile("batterywearlogs.txt");
        }

        new AppUtils(mContext).savePrefInt("serviceStatus", 1);


        if (countDownTimer == null)
            countDownTimer = new BatteryCountDownTimer(categoryTimeSlot * 1000, 1000);

        if(!isnotificationPresent()){
            Notification notification = NotificationHelper.createForeGroundNotification(this, getString(R.string.sdk__battery_wear_notification_message));
            // Assignment replaces any flags set by the helper, leaving only the ongoing flag.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // Id 1 is what isnotificationPresent looks for; status messages use id 2 so they never
            // replace this notification.
            startForeground(1, notification);
        }


    }

    /**
     * Scans the app's active notifications for id 1; any exception during the lookup yields false.
     */
    public final boolean isnotificationPresent() {
        boolean found = false;
        try{
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            for (StatusBarNotification sbn : service.getActiveNotifications()) {
                if (sbn.getId() == 1) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            return found;
        }
        return found;
    }

    /**
     * Records serviceStatus 2, removes the foreground notification, cancels the unique work named
     * "BatteryWearTag" and stops the service, after which onDestroy runs.
     */
    public final void stopForegroundService() {
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "stopForegroundService", " ");
        isServiceStarted = false;
        new AppUtils(mContext).savePrefInt("serviceStatus", 2);
        stopForeground(true);
        WorkManager.getInstance().cancelUniqueWork("BatteryWearTag");
        stopSelf();
    }

    /**
     * Acts only while charging. It samples the current unless the battery is full, then checks the
     * rise against the threshold; for example start 40, end 60 and threshold 20 give a diff of 20,
     * which posts the notification once.
     */
    public final void fetchBatteryInfo(boolean isForcedCheck) {
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "fetchBatteryInfo", "");

        if (batteryStatus == 1) {
            if(designedCapacityByReflection > 0) {
                designedCapacity = designedCapacityByReflection;
            }
            endBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "fetchBatteryInfo:", " batteryStatus Charging endBatteryLevel " + endBatteryLevel);
            // At 100% no sample is added, so session totals cover only readings below full charge.
            if(endBatteryLevel != 100) {
                // If a property read throws, this tick adds nothing and the sample count stays the
                // same.
                try {
                    currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    avgCurrent = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    // The sign of the reported current varies, so the absolute value keeps the
                    // total positive.
                    float currentInMA = convertCurrentInMA(Math.abs(currentNow));
                    currentTotal += currentInMA;
                    journeyEndEpochTime = System.currentTimeMillis() / 1000;
                    // Each successful sample increments the count used as the divisor for the
                    // average and checked by updateOperation.
                    journeyCount++;
                } catch (Exception e) {

                }
            } else {
                LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "fetchBatteryInfo:", " endBatteryLevel " + endBatteryLevel);
            }

            final int batterylevelDiff = endBatteryLevel - startBatteryLevel;
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "fetchBatteryInfo:",
                    " batterylevelDiff " + batterylevelDiff + " batteryDiffThreshold " + batteryDiffThreshold);

            if(batterylevelDiff >= batteryDiffThreshold) {
                // Posted once per session; the flag is cleared again on disconnect.
                if(!isNotificationShown) {
                    // Notify to user and wait for disconnect.
                    LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "fetchBatteryInfo:", "show notification ");
                    isNotificationShown = true;
                    generateBatteryStatusNotification(String.format(getString(R.string.sdk__battery_wear_charging_done_notification_message), batteryDiffThreshold + "%"), false);
                }
            }
        }
    }

    /**
     * Called on power disconnect while batteryStatus is still 1. The capacity is the average
     * sample current times the session hours: 60 000 mA over 60 samples gives 1000 mA, and a 1800
     * s session is 0.5 h, so the result is 500 mAh.
     */
    public void calculateDataOnStatusChange() {

        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "calculateDataOnStatusChange:",
                " startBattery " + startBatteryLevel + " endBattery " + endBatteryLevel + " state " + batteryStatus + " journeyCount " + journeyCount);
        // Avg.Current
        if (currentTotal != 0.0 && journeyCount > 1) {
            float journeuTIme = (float) (journeyEndEpochTime - journeyEpochTime) / 3600;
            double currentAvg = Math.abs(currentTotal / journeyCount * journeuTIme);

            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "calculateDataOnStatusChange:", "Average Capacity : " + currentAvg);
            // Results above the designed capacity are clamped; 3500 computed against a design of
            // 3000 stores 3000.
            if (currentAvg > designedCapacity) {
                currentAvg = designedCapacity;
            }

            DatabaseHelper db = new DatabaseHelper(mContext);
            JourneyPojo journeyPojo = new JourneyPojo();
            journeyPojo.setJourneyCount(journeyCount);
            journeyPojo.setStartBatteryLevel(startBatteryLevel);
            journeyPojo.setEndBatteryLevel(endBatteryLevel);
            journeyPojo.setSessionCapacity(currentAvg);
            journeyPojo.setBatteryStatus(batteryStatus);
            journeyPojo.setJouneyStartDateEpoch(journeyEpochTime);
            journeyPojo.setJouneyEndDateEpoch(journeyEndEpochTime);
            db.insertJourney(journeyPojo);
            db.closeDB();
            // Reset Params
            journeyCount = 0;
            currentTotal = 0;
            journeyEpochTime = 0;
            journeyEndEpochTime = 0;
        }

        final int batterylevelDiff = endBatteryLevel - startBatteryLevel;
        LoggerSDK.getInstance().log(this.getApplicationContext(), Log.DEBUG, TAG, "calculateDataOnStatusChange:",
                " batterylevelDiff " + batterylevelDiff + " batteryDiffThreshold " + batteryDiffThreshold + " batteryStatus " + batteryStatus);

        // Picks the message: result ready when the log utility reports the calculation done and
        // the rise met the threshold, remaining sessions when only the rise was met, otherwise
        // early disconnect.
        if(batteryStatus == 1) {
            isNotificationShown = false;
            if (csvFileUtil.isResultCalculationDoneDb() && batterylevelDiff >= batteryDiffThreshold) {
                // Cleared so a later startDataCollection can open a new session.
                isDeviceDataCollectionStarted = false;

                generateBatteryStatusNotification(getString(R.string.sdk__battery_wear_result_notification_message), true);
            } else if(batterylevelDiff >= batteryDiffThreshold) {
                //show charge remaining and stay in same state
                int remainingChargeCount = 0;
                try {
                    // If the lookup fails the count stays 0; the last format argument adds "s"
                    // unless the count is exactly 1.
                    remainingChargeCount = BatteryInfo.getInstance().getRemainingChargeCount(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                generateBatteryStatusNotification(String.format(getString(R.string.sdk__battery_wear_session_remaining_notification_message), batteryDiffThreshold + "%", remainingChargeCount, remainingChargeCount == 1 ? "" : "s"), false);
            } else {
                //show disconnect notification
                generateBatteryStatusNotification(String.format(getString(R.string.sdk__battery_wear_early_disconnect_notification_message), batteryDiffThreshold + "%"), false);
            }
        }
    }

    /**
     * Writes a log line when the log file exists, posts the message under id 2 so each new status
     * replaces the previous one while leaving the foreground notification alone, then vibrates for
     * one second. Any exception is swallowed so callers continue.
     */
    public final void generateBatteryStatusNotification(String message, boolean isResult) {
        try {
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "generateResultNotification:", " ");
            if (csvFileUtil.isBatteryWearTestLogFilePresent()) {
                csvFileUtil.writeFGLogs("generateBatteryStatusNotification  ");
            }

            Notification notification = NotificationHelper.createResultNotification(this, message, isResult);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(2, notification);

            // Vibrate
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                long vibrationDuration = 1000L;
                vibrator.vibrate(vibrationDuration);
            }

        } catch (Exception e) { }
    }

    /**
     * Scales by magnitude: 9999 to 9 999 999 is divided by 1000, larger values by 1 000 000, and
     * smaller ones are kept. The division is on longs, so fractions are dropped: 1 234 567 becomes
     * 1234 and 500 stays 500.
     */
    public final float convertCurrentInMA(long current){

        //latest device already provide current in mA
        //for some older device it is coming in uA

        //convert uA to mA for older devices only
        float currentInMA;
        if(current >= 9999 && current <= 9999999) {
            currentInMA = current/1000;
        } else if(current > 9999999){
            currentInMA = current/1000000;
        } else {
            currentInMA = current;
        }
        return currentInMA;
    }

    /**
     * Only stops the countdown; the instance is kept so startTimer can reuse it.
     */
    public final void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelTimer ", "");
            countDownTimer.cancel();
        }
    }

    /**
     * Removes receivers and stops the timer. If the stop was not requested through ACTION_STOP, it
     * sends BATTERY_WEAR_CUSTOM_ACTION before unregistering the restart receiver. Exceptions are
     * swallowed so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "onDestroy ", "");
            unregisterReceiver();
            cancelTimer();
            if(!isGetResultCalled){
                LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, "SERVICE_DESTROY_CHECK", "onDestroy ", " service destroy by OS");
                Intent broadcastIntent = new Intent("BATTERY_WEAR_CUSTOM_ACTION");
                sendBroadcast(broadcastIntent);
            }
            unregisterReceiver(batteryWearServiceRestarterBroadcastReceiver);
        } catch (Exception e) {
            // nothing
        }

        super.onDestroy();
    }

    /**
     * Removes the battery and power receivers only when receiverRegistered is set; the restart
     * receiver is left registered. Exceptions are swallowed.
     */
    public final void unregisterReceiver() {
        try {
            LoggerSDK.getInstance().log(this.getApplicationContext(), Log.INFO, TAG, "unregisterReceiver ", "");
            if (receiverRegistered) {
                unregisterReceiver(batteryInfoReceiver);
                receiverRegistered = false;

                if (powerConnectionReceiver != null) {
                    unregisterReceiver(powerConnectionReceiver);
                }
                if (plugInControlReceiver != null) {
                    unregisterReceiver(plugInControlReceiver);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the raw "level" extra into endBatteryLevel (0 when absent), and reads "current_avg"
     * when a battery is present; charging ticks later overwrite the level from BatteryManager.
     */
    public class BatteryInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                int currentBatteryLevel = intent.getIntExtra("level", 0);
                endBatteryLevel = currentBatteryLevel;

                boolean isBatteryPresent = intent
                        .getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

                // if a battery is present, read the average current from the extras
                Bundle bundle = intent.getExtras();
                if (isBatteryPresent) {
                    if (bundle != null) {
                        receiverCurrent = bundle.getInt("current_avg");
                    }
                }
            } catch (Exception e) {

            }

        }

    }

    // A CountDownTimer that samples battery info on every tick and restarts itself when finished
    public class BatteryCountDownTimer extends CountDownTimer {

        public BatteryCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "onTick", "");
            // Fetch battery info on every tick
            fetchBatteryInfo(false);
        }

        @Override
        public void onFinish() {
            cancelTimer();
            startTimer();
        }
    }

    /**
     * Expects milliseconds, since it passes the value to Date, and formats it in 12-hour time with
     * AM/PM in the default time zone; the journey fields hold seconds and must be multiplied by
     * 1000 first.
     */
    public String getCurrentDateTime(long epochTime) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date(epochTime));
    }

    /*
    Receiver to check power connection and disconnection
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new connection opens a session without checking isDeviceDataCollectionStarted:
            // start and end are set to the current level, the time is recorded and the timer
            // restarts.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "PowerConnectionReceiver:"," Power connected ");
                batteryStatus = 1;
                endBatteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                startBatteryLevel = endBatteryLevel;
                journeyEpochTime = (System.currentTimeMillis()/1000); // Epoch in seconds
                cancelTimer();
                startTimer();
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                LoggerSDK.getInstance().log(getApplicationContext(), Log.INFO, TAG, "PowerConnectionReceiver:"," Power disconnected ");
                // Must run before batteryStatus becomes 0, because the notification choice inside
                // requires status 1.
                calculateDataOnStatusChange();
                batteryStatus = 0;
                cancelTimer();
            }
        }
    }



}
