/*
 * Detects a USB connection by listening for battery, USB-state and mass-storage broadcasts and
 * polling the result once per second. setUpTest builds the intent filter and startTest registers
 * the receiver, then starts a runnable that reposts itself every DELAY ms. The receiver only sets
 * isTestPass; the runnable turns that into a 10001 result with reason 4951. finishTest unregisters
 * the receiver and stops the polling. Results go to the background listener when the run started
 * from executeBehaviourBackground, otherwise to the UI listener.
 */
package com.pelritix.testlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;

/**
 * This class implements test logic for USB
 */

public class UsbTest extends TestParent implements ITestBehaviour{

    public static final String TAG = "UsbTest";
    public static final int DELAY = 1000;
    public Context mContext;
    public IntentFilter filter;
    public Intent batteryIntent;
    public boolean isPause = false;
    /**
     * Written by usbDetector and read by the polling runnable, which reports the result.
     */
    public boolean isTestPass = false;
    /**
     * A value of 1 sends results from the two-argument setTestResult and setError to
     * sUpdateBGListener instead of the UI listener.
     */
    public int testSate;
    /**
     * The polling runnable reports a pass only while this is not 2.
     */
    public int isTestStarted = 0;
    /**
     * Once set after a reported pass, a USB charge plug alone no longer sets isTestPass; startTest
     * clears it.
     */
    public boolean usbConnectedFlag = false;
    public  boolean receiverRegistered = false;
    /**
     * Set by finishTest; every result method checks it so that at most one result is sent per run.
     */
    public boolean isResultSent = false;

    public Handler handler = new Handler();
    public boolean isParallel = false;

    public BroadcastReceiver usbDetector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug state comes from the latest battery change intent, starting with the sticky
            // intent returned at registration. It is -1 when the extra is absent.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
                batteryIntent = intent;
            int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            Log.i(TAG,"Usb receiver intent action " + intent.getAction());
            Log.i(TAG,"Usb receiver chargePlug " + chargePlug);

            // Mass-storage connection passes directly, whatever the plug state.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_UMS_CONNECTED))
                isTestPass = true;

            // Example: EXTRA_PLUGGED equal to BATTERY_PLUGGED_USB before any pass has been
            // reported sets the flag.
            if(chargePlug == BatteryManager.BATTERY_PLUGGED_USB && !usbConnectedFlag)
                isTestPass = true;

            // Any battery change that is not wireless passes when checkBatteryStatus reports
            // charging, so this includes AC and the -1 case where the extra is absent.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED) && chargePlug!= BatteryManager.BATTERY_PLUGGED_WIRELESS)
            {
                if(checkBatteryStatus(intent)) {
                    isTestPass = true;
                    Log.i(TAG, "Inside action battery changed & not a battery wireless ");
                }
            }

            // A USB state broadcast passes when its "connected" extra is true.
            if(intent.getAction().equalsIgnoreCase("android.hardware.usb.action.USB_STATE") && intent.getExtras().getBoolean("connected"))
            {
                Log.i(TAG,"Usb receiver action is USB_STATE and connected boolean is true ");
                isTestPass = true;
            }

        }
    };


    public Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {
                // The next poll is posted before the check so that, when the check reports,
                // finishTest's cancel removes it; posting after the report would use the handler
                // that cancel has already set to null.
                handler.postDelayed(this, DELAY);
                if(isTestPass && isTestStarted != 2) {
                    setTestResult(10001, 4951);
                    usbConnectedFlag = true;
                }
            } catch (Exception e) {
                setError(e);
            }
        }
    };

    /**
     * Returns true only for BATTERY_STATUS_CHARGING; full, not charging, discharging, unknown and
     * a missing extra (-1, which no case matches) all give false.
     */
    private boolean checkBatteryStatus(Intent intent){

        boolean isBatteryCharging = false;
        int batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"checkBatteryStatus ","batteryState " + batteryState);

        switch (batteryState){
            case BatteryManager.BATTERY_STATUS_CHARGING:
                isBatteryCharging = true;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                isBatteryCharging = false;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                isBatteryCharging = false;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                isBatteryCharging = false;
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                isBatteryCharging = false;
                break;
        }
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"checkBatteryStatus ","isBatteryCharging " + isBatteryCharging);
        return isBatteryCharging;
    }

    public UsbTest(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {

        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviour"," ");
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviourBackground "," ");
        // Set before setup so that results from this run go to the background listener.
        testSate = 1;
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"terminateExecution"," ");
        finishTest();
    }

    @Override
    public void pauseExecution() {

        //doesn't need to implement

    }

    private void setUpTest(){
        // The test id is fixed here for each run.
        mTestId = 4009;
        isResultSent = false;
        filter = new IntentFilter();
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction(Intent.ACTION_UMS_CONNECTED);
        filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        startTest();
    }

    private void startTest(){

        try{
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startTest ","");

            usbConnectedFlag = false; // To make sure the flag value is set to false if start test is called

            registerReceiver();
            start();

        }catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"startTest","excep " + e.getMessage());
            setError(e);
        }
    }

    /**
     * The first poll runs about DELAY (1000 ms) after start through a separate handler; after that
     * the runnable reposts itself on the handler field every second.
     */
    private void start() {

        Handler startHandler = new Handler();
        startHandler.postDelayed(() -> startHandler.post(runnable), DELAY);

    }

    /**
     * The public variant always reports to the UI listener and sets no reason code, whatever
     * testSate holds.
     */
    public final void setTestResult(int testResultState){
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"testResultState ","testResultState "+testResultState);
        if(!isResultSent){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);

            if(sUpdateUIListner!=null){
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void setTestResult(int testResultState, int reason) {

        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"testResultState ","testResultState "+testResultState + " reason"+reason);
        if(!isResultSent){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);

            if(testSate == 1){
                if(sUpdateBGListener!=null){
                    sUpdateBGListener.onComplete(result);
                }
            }else{
                if(sUpdateUIListner!=null){
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    private void setError(Exception e){

        LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"setError ","Error "+ e.getMessage());
        if(!isResultSent){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);

            if(testSate == 1){
                if(sUpdateBGListener!=null){
                    sUpdateBGListener.onComplete(result);
                }
            }else{
                if(sUpdateUIListner!=null){
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    private void unregisterReceiver(){
        try{

            // The flag is cleared even when the context or receiver is null, so finishTest can be
            // repeated without unregistering twice.
            if (receiverRegistered) {
                if (mContext != null && usbDetector != null) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceiver ", "");
                    mContext.unregisterReceiver(usbDetector);
                }
                receiverRegistered = false;
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"unregisterReceiver ","excep "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void registerReceiver(){
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"registerReceiver "," ");
        try {

            // Registering for the sticky battery action returns the current battery intent, so
            // batteryIntent is set before any broadcast arrives. The receiver is then registered
            // again with the full filter, as not exported on API 33 and later. Exceptions are only
            // printed.
            batteryIntent = mContext.registerReceiver(usbDetector, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            receiverRegistered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                batteryIntent = ContextCompat.registerReceiver(mContext, usbDetector, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                batteryIntent = mContext.registerReceiver(usbDetector, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishTest(){
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            // Set before teardown, so results sent after this are suppressed even if teardown
            // throws.
            isResultSent = true;
            unregisterReceiver();
            cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cancel() {
        // Removes every pending poll and then drops both references; the null check keeps a
        // repeated finishTest from failing here.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }
}
