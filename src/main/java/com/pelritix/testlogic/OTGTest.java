/*
 * Reports an OTG pass once any non-audio USB device is found attached. After a feature-support
 * check, setUpTest creates the receiver, and startTest registers it and then checks the current
 * device list. If no device qualifies, the test waits for an attach broadcast while a one-second
 * runnable polls isTestPass. setTestResult and setError share the isResultSent guard and call
 * finishTest first, so only the first outcome of a run reaches sUpdateUIListner, and the receiver
 * and runnable are stopped before it does.
 */
package com.pelritix.testlogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

public class OTGTest extends TestParent implements ITestBehaviour {

    public static final String TAG = "OTGTest";

    public UsbManager manager;
    public HashMap<String, UsbDevice> deviceList = new HashMap<>();

    /**
     * Set by finishTest and cleared only by setUpTest; while it is true, setTestResult and
     * setError send nothing.
     */
    public boolean isResultSent = false;
    public Context mContext;

    public OTGReceiver myReceiver;
    public IntentFilter filter;

    /**
     * Lets unregisterReceiver be reached from both the pass paths and finishTest without
     * unregistering the same receiver twice.
     */
    public boolean receiverRegistered = false;
    public static final int DELAY = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the object must be built on a thread with a Looper; the runnable runs on that thread.
     */
    public Handler handler = new Handler();
    public boolean isTestPass = false;
    /**
     * The runnable withholds its report while this is 2; this class never assigns it.
     */
    public int isTestStarted = 0;
    public boolean OTGConnectedFlag = false;

    public OTGTest(Context context) {
        mContext = context;
    }


    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour", "");
        setUpTest();
    }


    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution", "");
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void pauseExecution() {

    }

    /**
     * The test id is set before any result, because every result carries it. Nothing is set up
     * while a receiver is still held; finishTest clears it so a later run can start again.
     */
    private void setUpTest() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest", "");
        mTestId = 4014;
        isResultSent = false;
        // Unsupported devices end at once with state 10004 and reason 113, and no receiver is
        // created.
        boolean isHeadphoneFeatureAvailable = checkForOTGTestAvailability();
        if (isHeadphoneFeatureAvailable) {

            if (myReceiver == null) {
                myReceiver = new OTGReceiver();
                filter = new IntentFilter();
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                startTest();
            }
        } else {
            setTestResult(10004, 113);
        }
    }

    /**
     * Registers before checking the device list, so a device attached just after the check still
     * reaches the receiver. If a device is already present the test passes at once, and finishTest
     * then finds receiverRegistered false and skips a second unregister.
     */
    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            OTGConnectedFlag = false;
            registerReceiver();
            if (!otgConnected()) {
                start();
            } else {
                if (myReceiver != null) {
                    unregisterReceiver();
                    myReceiver = null;
                }
                isTestPass = true;
                setTestResult(10001, 41451);
            }
        } catch (Exception e) {
            String message = "excp " + e.getMessage();
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest", "" + message);
            setError(e);
        }
    }

    private void start() {
        handler.postDelayed(runnable, DELAY);
    }

    /**
     * Reposts itself before the check on purpose. When the check reports a pass, the finishTest
     * inside setTestResult removes this freshly posted callback and the loop ends; posting after
     * the check would leave the loop running after the result.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this, DELAY);
                if (isTestPass && isTestStarted != 2) {
                    setTestResult(10001, 41451);
                    OTGConnectedFlag = true;
                }
            } catch (Exception excp) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "runnable", "excp " + excp.getMessage());
                setError(excp);
            }
        }
    };

    /**
     * Only the first call after setUpTest has any effect. Teardown runs before the Result is
     * built. If sUpdateUIListner is null, the result is dropped, but the run still counts as
     * finished.
     */
    public final void setTestResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reason);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Uses the same one-shot guard as setTestResult, but reports state 2 with reason 118 and
     * attaches the exception.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + e.getMessage());
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * isResultSent is set first, so further results stay blocked even if teardown throws. Repeated
     * calls find nothing registered and no callback pending.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest", " ");
            isResultSent = true;
            unregisterReceiver();
            myReceiver = null;
            cancel();
        } catch (Exception excp) {
            String message = "excp " + excp.getMessage();
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest", "" + message);
            excp.printStackTrace();
        }
    }

    private void cancel() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }


    public final boolean checkForOTGTestAvailability() {
        return new AppUtils(mContext).isFeatureSupportedOnDevice(mContext, 4014);
    }

    /**
     * Acts only on the USB attach action; battery broadcasts match the filter but lead to no
     * result. An attach that otgConnected rejects, such as a USB headset alone, leaves the
     * receiver registered to wait for the next attach.
     */
    public class OTGReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                if (otgConnected()) {
                    if (myReceiver != null) {
                        unregisterReceiver();
                        myReceiver = null;
                    }
                    isTestPass = true;
                    setTestResult(10001, 41451);
                }
                OTGConnectedFlag = false;
            }

        }
    }

    /**
     * Returns true when the device list is non-empty and no USB audio device is present. Example:
     * a flash drive plus a USB headset gives size 2, but checkHeadphoneConnected is true, so the
     * result is false; the flash drive alone gives true. Any exception yields false.
     */
    public final boolean otgConnected() {
        boolean isOtgConnected = false;
        try {
            // Any attached USB device counts, unless it is a USB audio device
            manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (manager != null) {
                deviceList = manager.getDeviceList();
                Log.i(TAG, "otgConnected connected deviceList size "+deviceList.size());
                new AppUtils(mContext);
                if (deviceList.size() > 0 && !checkHeadphoneConnected()) {
                    Log.i(TAG, "otgConnected connected deviceList size >0 and headset not connected ");
                    isOtgConnected = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOtgConnected;
    }

    /**
     * Returns true if any audio device has type 11, TYPE_USB_ACCESSORY or TYPE_USB_HEADSET; the
     * loop checks every device without stopping early.
     */
    public final boolean checkHeadphoneConnected(){
        boolean isHeadSetConnected = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            if (audioDevices != null) {
                for (AudioDeviceInfo deviceInfo : audioDevices) {
                    if (deviceInfo.getType() == 11 || deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY || deviceInfo.getType()==AudioDeviceInfo.TYPE_USB_HEADSET) {
                        isHeadSetConnected = true;
                    }
                }
            }
        }

        return isHeadSetConnected;
    }

    /**
     * Registers with a new local filter for the same two actions rather than the filter field.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(myReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Unregisters only when the receiver is registered and both the context and receiver exist,
     * then clears the flag. Platform exceptions are printed and swallowed so teardown continues.
     */
    private void unregisterReceiver() {
        try {
            if (receiverRegistered && mContext != null && myReceiver != null) {
                mContext.unregisterReceiver(myReceiver);
            }
            receiverRegistered = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
