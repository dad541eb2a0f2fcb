/*
 * Runs a Bluetooth check that passes once any bonded or discovered device is seen, and sends the
 * outcome as a Result to a UI or background listener. An entry call runs setUpTest, which checks
 * permissions, flight mode and location. startTest then powers the adapter if needed, registers
 * mReceiver and starts discovery alongside a one-second Handler loop. Both the loop (through
 * getDetails) and the receiver append to deviceList and call setResult, which runs finishTest
 * before building the Result. The shared fields isTestStarted and testSate decide whether a later
 * report is skipped and which listener receives it.
 */
package com.pelritix.testlogic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothTest extends TestParent implements ITestBehaviour {
    public BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Guards registerReceiver so mReceiver is registered at most once; unregisterReceivers clears
     * it again.
     */
    public boolean isStateRegisterd = false;
    public Context mContext;
    public ArrayList<BluetoothDeviceItem> deviceItems;
    public ArrayList<String> deviceList;
    /**
     * Counts loop ticks; it starts at 0, is incremented after every run of bluetoothRunnable and
     * is reset to 0 by finishTest.
     */
    public int remainingSeconds = 0;
    /**
     * Set only when registerReceiver finds the adapter off and enables it, so disableBluetooth
     * switches Bluetooth off again only in that case.
     */
    public boolean isBluetoothTurnedOn = false;
    public Handler bluetoothHandler = new Handler();
    public SDKPermissionHandler mRequestPermissionHandler = null;
    /**
     * Number of ticks before the loop stops rescheduling itself; at one tick per 1000 ms this is
     * about 60 seconds.
     */
    public int COUNTER_TIME = 60;//Seconds
    /**
     * Set to 1 only by executeBehaviourBackground, which routes every result to sUpdateBGListener;
     * any other value sends results to sUpdateUIListner.
     */
    public int testSate;
    public static final String TAG = "BluetoothTest";
    /**
     * 0 before start, 1 once discovery is launched and 2 after finishTest; the value 2 stops
     * getDetails and the final tick from reporting again.
     */
    public int isTestStarted;

    public BluetoothTest(Context context) {
        mContext = context;
        mRequestPermissionHandler = new SDKPermissionHandler();
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour ", " ");
        // Foreground entry; testSate keeps its current value, so results go to the UI listener
        // unless a background run already set it to 1.
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground ", " ");
        // Set before setUpTest so that even early precondition failures are reported to the
        // background listener.
        testSate = 1;
        setUpTest();
    }

    private void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", " ");
            // Every Result built later carries this id, including error results from the catch
            // below.
            mTestId = 1002;
            // If isPermissionGranted rejects this set, the test ends at once with result 10004 and
            // reason 107, and no Bluetooth work starts.
            String[] listPermissionsNeeded = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",};
            if (mRequestPermissionHandler.isPermissionGranted(mContext,
                    listPermissionsNeeded)) {
                AppUtils appUtils = new AppUtils(mContext);
                LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Check Airplane Mode
                    if (appUtils.isFlightModeON(mContext)) {
                        // Flight mode is checked before the location service, so it takes
                        // precedence when both apply: result 10004 with reason 124.
                        setResult(10004, 124);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Only on Android 10 (Q) and later is a disabled location service treated
                        // as a failure (reason 1204); earlier versions go straight to startTest.
                        if (!appUtils.isLocationServiceEnabled(locationManager)) {
                            setResult(10004, 1204);
                        } else {
                            startTest();
                        }
                    } else {
                        startTest();
                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest", "locationManager is null");
                    // Without a LocationManager the test ends with reason 118, the same reason
                    // code setError uses.
                    setResult(10004, 118);
                }
            } else {
                setResult(10004, 107);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    private void startTest() throws Exception {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", " ");
        // getDefaultAdapter returns null on hardware without Bluetooth; the isEnabled call then
        // throws, and setUpTest's catch turns that into setError.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", " bluetooth is on ");
            startBluetoothExecution();
        } else if (new AppUtils(mContext).isBluetoothAutoONOFFSupported(mContext)) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", " bluetooth is off turning on.. ");
            // enable() only requests the change and returns before the adapter is on; the
            // ACTION_STATE_CHANGED branch of mReceiver starts discovery again once the state
            // changes.
            mBluetoothAdapter.enable();
            startBluetoothExecution();
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", " bluetooth is off skiping the test ");
            setResult(10004, 1201);
        }
    }

    public final void startBluetoothExecution() throws Exception {
        // Fresh lists for each run, so devices from an earlier run are not reported again.
        deviceList = new ArrayList<>();
        deviceItems = new ArrayList<>();
        // Registering before startDiscovery ensures the ACTION_FOUND broadcasts from this scan
        // reach mReceiver.
        registerReceiver();
        isTestStarted = 1;
        // Runs the first tick at once on the Handler's thread; counting carries on from the
        // current remainingSeconds.
        startTimer(remainingSeconds);
        // A scan already in progress is cancelled so startDiscovery begins a fresh one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void startTimer(int timerCount) {
        bluetoothHandler.post(bluetoothRunnable);
    }

    // Ticks once a second until COUNTER_TIME is reached, reading bonded devices every other tick.
    public Runnable bluetoothRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With COUNTER_TIME 60, runs with remainingSeconds 0 to 59 reschedule themselves
                // and call getDetails on the even values 0, 2, … 58. The run at 60 schedules
                // nothing more and reports 10002 with reason 1202 when deviceList is empty, or
                // 10001 otherwise.
                if (remainingSeconds >= COUNTER_TIME) {
                    // Skips the timeout report when finishTest has already run.
                    if (isTestStarted != 2) {
                        if (deviceList.size() == 0) {
                            setResult(10002, 1202);
                        } else {
                            setResult(10001);
                        }
                    }
                } else {
                    // The next tick is posted before getDetails runs; if getDetails ends the test,
                    // cancelTimer removes this post.
                    bluetoothHandler.postDelayed(this, 1000);
                    if (remainingSeconds % 2 == 0) {
                        getDetails();
                    }
                }
            } catch (Exception e) {
                setError(e);
            }
            // Incremented on every path, including the final tick and the error path.
            remainingSeconds++;
        }
    };

    /**
     * Reads the bonded devices, which are known without scanning. Each call appends every bonded
     * device again, so deviceList can hold repeats. Once the test is finished, it instead restarts
     * discovery if no scan is running.
     */
    public final void getDetails() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDetails ", " ");
        if (null != mBluetoothAdapter) {
            if (mBluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getName() != null) {
                            deviceList.add(device.getName() + "\n" + device.getAddress());
                        } else {
                            deviceList.add(device.getAddress());
                        }
                    }
                }

                // While the test is still running, one bonded device is enough: setResult(10001)
                // ends the test through finishTest.
                if (isTestStarted != 2) {
                    if (deviceList.size() > 0) {
                        setResult(10001);
                    }
                } else {
                    if (!mBluetoothAdapter.isDiscovering()) {
                        Log.e("1002_ISSUE","getDetails is Discovering false  ");
                        mBluetoothAdapter.startDiscovery();
                    } else {
                        Log.e("1002_ISSUE","getDetails is already Discovering  ");
                    }
                }

            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDetails ", "mBluetoothAdapter not enabled ");
                Log.e("1002_ISSUE","getDetails mBluetoothAdapter not enabled");
            }
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDetails ", "mBluetoothAdapter is null ");
        }
    }

    private void registerReceiver() throws Exception {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "registerReceiver ", "");
        // When auto on/off is supported and the adapter still reports off, enabling here also
        // records isBluetoothTurnedOn, which is what lets disableBluetooth switch it back off
        // later.
        if (new AppUtils(mContext).isBluetoothAutoONOFFSupported(mContext)) {
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                isBluetoothTurnedOn = true;
                mBluetoothAdapter.enable();
            }
        }
        if (!isStateRegisterd) {
            isStateRegisterd = true;
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "registerReceiver ", "registering receiver");
            // One filter covers device found, discovery finished and adapter state changes, all
            // handled by mReceiver.
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Turns Bluetooth back off if this test enabled it, then unregisters mReceiver. Exceptions,
     * such as unregistering a receiver Android no longer holds, are printed rather than thrown.
     */
    public final void unregisterReceivers() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceivers ", " ");
            disableBluetooth();
            if (isStateRegisterd) {
                isStateRegisterd = false;
                if (mContext != null && mReceiver != null) {
                    mContext.unregisterReceiver(mReceiver);
                }
            }
            isStateRegisterd = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void disableBluetooth() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "disableBluetooth ", " ");
        // Disables the adapter only when this test turned it on and the device supports automatic
        // on/off, leaving an adapter the user enabled switched on.
        if (mBluetoothAdapter != null && isBluetoothTurnedOn) {
            if (mBluetoothAdapter.isEnabled()) {
                if (new AppUtils(mContext).isBluetoothAutoONOFFSupported(mContext)) {
                    mBluetoothAdapter.disable();
                }
            }
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            // Set first so that any tick or getDetails call that still runs sees the test as
            // finished and does not report again.
            isTestStarted = 2;
            remainingSeconds = 0;
            unregisterReceivers();
            // cancelTimer removes pending ticks and drops both the bluetoothHandler and
            // bluetoothRunnable references.
            cancelTimer();
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing result. finishTest tears everything down first. Then a Result with the test id, the
     * code and deviceList as its data goes to the background listener when testSate is 1, and to
     * the UI listener otherwise. A null listener means nothing is sent.
     */
    public void setResult(int testResult) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setTestResult ", "testResultState " + testResult);
        if (testSate == 1) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResult);
            result.setData(deviceList);
            Log.d(TAG, "post result to QCB");
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResult);
            result.setData(deviceList);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Same routing as setResult(int), but for outcomes that carry a reason code; the data is
     * always null, so no device list goes out with these results.
     */
    public void setResult(int testResult, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setTestResult ", "testResultState " + testResult + " reason " + reason);
        if (testSate == 1) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResult);
            result.setData(null);
            result.setReasonCode(reason);
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResult);
            result.setData(null);
            result.setReasonCode(reason);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports any exception as result 2 with reason 118 and attaches the exception, after the same
     * finishTest teardown and listener routing as setResult.
     */
    public void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setTestError ", "Error " + e.getMessage());
        if (testSate == 1) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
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
     * Removes pending ticks before dropping the references; both fields end up null, so a second
     * call skips removeCallbacks.
     */
    private void cancelTimer() {
        if (null != bluetoothHandler && null != bluetoothRunnable) {
            bluetoothHandler.removeCallbacks(bluetoothRunnable);
        }
        bluetoothHandler = null;
        bluetoothRunnable = null;
    }

    @Override
    public void pauseExecution() {

    }

    /**
     * Handles scan and adapter broadcasts while registered. ACTION_FOUND adds the device (name and
     * address on two lines, or the address alone when unnamed) and passes the test at once, even
     * if the extra holds no device.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                isStateRegisterd = true;
                if ((BluetoothDevice.ACTION_FOUND).equals(action)) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mReceiver ", " action found");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mReceiver ", " device not null");
                        if (device.getName() != null) {
                            deviceList.add(device.getName() + "\n" + device.getAddress());
                        } else {
                            deviceList.add(device.getAddress());
                        }
                    }
                    BluetoothTest.this.setResult(10001);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mReceiver ", " action finished");
                    // Discovery restarts after each scan ends, so scanning continues until
                    // finishTest unregisters the receiver and cancels discovery.
                    if (!mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.startDiscovery();
                    }
                } else if ((BluetoothAdapter.ACTION_STATE_CHANGED).equals(action)) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mReceiver ", " action ACTION_STATE_CHANGED");
                    // Any adapter state change, including the one caused by enable(), starts a new
                    // discovery.
                    mBluetoothAdapter.startDiscovery();
                }
            } catch (Exception e) {
                // Exceptions here are only logged, so a failed broadcast does not end the test.
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mReceiver ", "exception " + e.getMessage());
            }
        }
    };

    public class BluetoothDeviceItem {
        public int deviceType;
        public String deviceMacID;
        public String deviceName;

        public BluetoothDeviceItem(String deviceName, String deviceMacID, int deviceType) {
            this.deviceName = deviceName;
            this.deviceMacID = deviceMacID;
            this.deviceType = deviceType;
        }
    }
}
