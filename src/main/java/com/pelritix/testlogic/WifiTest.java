/*
 * Checks Wi-Fi by reporting either the SSID of the current Wi-Fi connection or the SSIDs found by
 * a scan. setUpTest verifies location permission, and on a release reported as 6.0 also an enabled
 * location provider. checkConnection then fails in flight mode, passes at once when connected over
 * Wi-Fi, and otherwise switches Wi-Fi on if allowed and registers a state receiver. That receiver
 * starts one scan once Wi-Fi is enabled, and the scan receiver reports success on the first
 * non-empty result. Results are built in setResult or setError, which call finishTest to
 * unregister receivers and restore Wi-Fi; testSate picks the background or UI listener.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiTest extends TestParent implements ITestBehaviour {
    public static final String TAG = "WifiTest";

    public Context mContext;
    public WifiManager wifiManager;
    /**
     * Total scan results across all scan broadcasts, duplicates included; checkConnection resets
     * it.
     */
    public int mNetworkCount = 0;
    /**
     * True only when checkConnection switched Wi-Fi on, so finishTest switches it back off and
     * leaves Wi-Fi that was already on alone.
     */
    public boolean isWifiTurnedOn = false;
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * Created in setUpTest; holds the connected SSID or the unique scanned SSIDs, and is sent as
     * result data on success.
     */
    public ArrayList<String> ssidList;
    /**
     * Becomes 1 in executeBehaviourBackground, which routes results to the background listener;
     * any other value uses the UI listener.
     */
    public int testSate;
    /**
     * True while mScanWifiBroadcast is registered; it also limits the state receiver to starting
     * one scan.
     */
    public boolean scanFlag;
    public boolean isStateRegisterd;
    /**
     * Guards the scan receiver so that only the first non-empty scan reports success;
     * checkConnection resets it.
     */
    public boolean isResultSent = false;

    public WifiTest(Context context){
        this.mContext = context;
        this.mRequestPermissionHandler = new SDKPermissionHandler();
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviour","");
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"terminateExecution"," ");
        finishTest();
    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"executeBehaviourBackground "," ");
        // Must be set before setUpTest so that every result from this run goes to
        // sUpdateBGListener.
        testSate = 1;
        setUpTest();
    }

    private void setUpTest(){
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest","");
            mTestId = 1001;
            wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                ssidList = new ArrayList<>();
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // Both fine and coarse location are checked; if they are not granted, the test
                // fails with reason 107 before Wi-Fi is touched.
                if (mRequestPermissionHandler.isPermissionGranted(mContext, permissions)) {
                    // The release string is compared exactly, so only a device reporting "6.0"
                    // also needs GPS or network location enabled; without either, the test fails
                    // with reason 1101.
                    if(Build.VERSION.RELEASE.equalsIgnoreCase("6.0")){
                        final LocationManager manager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
                        boolean isGPSEnabled = false;
                        boolean isNetEnabled = false;
                        if (manager != null) {
                            isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        if (manager != null) {
                            isNetEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }
                        if(isGPSEnabled || isNetEnabled) {
                            checkConnection();
                        } else {
                            setResult(10004, 1101);
                        }
                    } else {
                        checkConnection();
                    }

                } else {
                    setResult(10004, 107);
                }



            } else {
                LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"setUpTest","wifiManager is null");
                setResult(10004,118);
            }
        } catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"setUpTest","excep "+e.getMessage());
            setError(e);
        }
    }



    private void finishTest() {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"finishTest"," ");
        try {
            unregisterReceivers();
            // Wi-Fi is switched off only if this test switched it on and isWifiAutoONOFFSupported
            // also holds.
            if(isWifiTurnedOn) {
                if(wifiManager != null){
                    if(new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                        wifiManager.setWifiEnabled(false);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void checkConnection() throws Exception {
        AppUtils appUtils = new AppUtils(mContext);
        // Flight mode fails the test with reason 124 before any Wi-Fi state is changed.
        if(appUtils.isFlightModeON(mContext)) {
            setResult(10004, 124);
        } else {
            // Resetting here lets a repeated run count networks and report success again.
            mNetworkCount = 0;
            isResultSent = false;
            if (wifiManager != null) {

                if (!wifiManager.isWifiEnabled()) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkConnection ", " wifi is not on");

                    // Without auto on/off support the test cannot enable Wi-Fi and fails with
                    // reason 2204.
                    if (new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                        //Enabling wifi
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkConnection ", " turning on wifi");
                        // Recorded before switching on so that finishTest knows to switch Wi-Fi
                        // back off.
                        isWifiTurnedOn = true;
                        wifiManager.setWifiEnabled(true);
                        // From here the state receiver starts a scan once Wi-Fi reports enabled,
                        // and the scan receiver sends the result.
                        registerReceiver();
                    } else {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkConnection ", " could not turn on wifi on");
                        setResult(10004, 2204);

                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkConnection ", " wifi is on");

                    ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);


                    NetworkInfo info = connManager.getActiveNetworkInfo();
                    // Already on Wi-Fi: the connected SSID becomes the only list entry and the
                    // test passes without scanning.
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiInfo conInfo = wifiManager.getConnectionInfo();
                        conInfo.getSSID();
                        info.getExtraInfo();
                        String ssid = conInfo.getSSID();
                        ssidList.add(ssid);
                        setResult(10001);
                    } else {
                        // Wi-Fi is on but is not the active network. WIFI_STATE_CHANGED_ACTION is
                        // a sticky broadcast, so registering delivers the current enabled state at
                        // once and the scan starts.
                        registerReceiver();
                    }
                }

            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkConnection ", " wifi manager is null");
                setResult(10004, 118);

            }
        }
    }

    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"setResult "," testResultState "+testResultState);

        // Both branches build the same Result with the SSID list; only the listener they notify
        // differs.
        if(testSate == 1){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(ssidList);
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(ssidList);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"setResult "," testResultState "+testResultState + " Reason "+reason);

        if(testSate == 1){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            // Failures carry the reason code and no data.
            result.setReasonCode(reason);
            result.setData(null);
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            result.setData(null);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"setError "," error message "+ e.getMessage());

        if(testSate == 1){
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            // Exceptions report result 10003 with reason 118.
            result.setTestResult(10003);
            result.setReasonCode(118);
            if (sUpdateBGListener != null) {
                sUpdateBGListener.onComplete(result);
            }
        } else {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(10003);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    public BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Defaults to WIFI_STATE_UNKNOWN when the extra is missing; that value falls to
                // the default branch and is ignored.
                final int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                Log.e("LOGIC_TEST_ISSUE", "extraWifiState " + extraWifiState);
                switch (extraWifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Start a single scan once wifi has been switched on
                        if (!scanFlag) {
                                try {
                                    Log.e("LOGIC_TEST_ISSUE", "mWifiStateChangedReceiver");
                                    if (wifiManager != null) {
                                        // Set before registering so that repeated ENABLED
                                        // broadcasts do not register the scan receiver twice, and
                                        // so that unregisterReceivers knows to remove it.
                                        scanFlag = true;
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                                        mContext.registerReceiver(mScanWifiBroadcast, filter);
                                        wifiManager.startScan();
                                    }
                                } catch (Exception e) {
                                    setError(e);
                                }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e){
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mWifiStateChangedReceiver", "onReceive excep " + e.getMessage());
            }
        }
    };


    public BroadcastReceiver mScanWifiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            try {
                Log.e("LOGIC_TEST_ISSUE","mScanWifiBroadcast");
                if(wifiManager != null) {
                    // Every result adds to mNetworkCount, but an SSID enters ssidList only once;
                    // for example, results for A, B, A give a count of 3 and the list [A, B].
                    List<ScanResult> mScanResults = wifiManager.getScanResults();
                    for(ScanResult scanResult: mScanResults) {
                        mNetworkCount++;
                        if (!ssidList.contains(scanResult.SSID)) {
                            ssidList.add(scanResult.SSID);
                        }
                    }

                    Log.e("LOGIC_TEST_ISSUE","mScanWifiBroadcast mNetworkCount " + mNetworkCount);
                    // A scan with no results leaves the receivers registered to wait for another
                    // broadcast. The first non-empty one reports success, and finishTest inside
                    // setResult unregisters both receivers.
                    if(mNetworkCount > 0 && !isResultSent){
                        isResultSent = true;
                        Log.d(TAG,"Finish");
                        WifiTest.this.setResult(10001);
                    }
                }
            } catch (Exception exception) {

            }
        }
    };

    private void unregisterReceivers() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "unregisterReceivers", " ");
            // Each receiver is unregistered only when its flag says it is registered, because
            // unregistering a receiver that is not registered throws IllegalArgumentException.
            if (isStateRegisterd) {
                if(mContext != null && mWifiStateChangedReceiver != null) {
                    mContext.unregisterReceiver(mWifiStateChangedReceiver);
                }
                isStateRegisterd = false;
            }

            if(this.scanFlag) {
                if(mContext != null && mScanWifiBroadcast != null) {
                    mContext.unregisterReceiver(mScanWifiBroadcast);
                }
                this.scanFlag = false;
            }
            isStateRegisterd = false;
        } catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"unregisterReceivers","excep "+e.getMessage());
            e.printStackTrace();
        }
    }


    private void registerReceiver() throws Exception {
        // The flag is set before registering and prevents a second registration when
        // checkConnection runs again.
        if(!isStateRegisterd) {
            isStateRegisterd = true;
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"registerReceiver"," ");
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiStateChangedReceiver, filter);
        }
    }

}
