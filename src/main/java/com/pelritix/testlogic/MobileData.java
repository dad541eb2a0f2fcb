/*
 * Checks that the device can reach the internet over mobile data. setUpTest verifies permissions
 * and flight mode and turns Wi-Fi off when it is on and AppUtils allows it. executeMobileData then
 * confirms the mobile network is connected or connecting and launches UrlTask. UrlTask makes an
 * HTTP request, or a DNS lookup on one listed model, on a background thread and turns the status
 * code into a success or failure result. The result methods share the isResultSent guard and call
 * finishTest, which switches Wi-Fi back on if this test turned it off.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class MobileData extends TestParent implements ITestBehaviour {

    public static final String TAG = "MobileData";
    public Context mContext;
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * Once-only guard for reporting. finishTest sets it, so any path that tears the test down also
     * blocks later results.
     */
    public boolean isResultSent;
    /**
     * Records that this test switched Wi-Fi off, so finishTest switches it back on only in that
     * case.
     */
    public boolean isWifiTurnedOff;
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    public boolean isConnectionSuccess;

    public MobileData(Context mContext) {
        this.mContext = mContext;
        isResultSent = false;
        isWifiTurnedOff = false;
        isConnectionSuccess = false;
        mRequestPermissionHandler = new SDKPermissionHandler();
    }


    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "onDestroy", "");
        setUpTest();

    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "terminateExecution", "");
        // Restores Wi-Fi and sets isResultSent, so a UrlTask still running will not report after
        // termination.
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "executeBehaviourBackground", "");
    }

    @Override
    public void pauseExecution() {

    }

    private void startTest() {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startTest ", "");
        UrlTask urlTask;
        urlTask = new UrlTask();
        // AsyncTask.execute must be called on the main thread. The network check runs in
        // doInBackground, and the outcome is reported from onPostExecute back on the main thread.
        urlTask.execute();
    }

    private void setUpTest() {


        try {
            mTestId = 1003;
            AppUtils appUtils = new AppUtils(mContext);
            // All three must be granted; otherwise the test ends with state 10004 and reason 107.
            String[] permissionsRequired = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE};

            if (mRequestPermissionHandler.isPermissionGranted(mContext, permissionsRequired)) {
                // Flight mode ends the test with reason 124 before Wi-Fi is touched.
                if (appUtils.isFlightModeON(mContext)) {
                    setResult(10004, 124);
                } else {
                    wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled()) {
                            if (new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setUpTest", " wifi is on. turning wifi off");
                                // Turning Wi-Fi off leaves mobile data as the only route. The 2 s
                                // sleep blocks the calling thread before the mobile network is
                                // checked.
                                wifiManager.setWifiEnabled(false);
                                isWifiTurnedOff = true;
                                Thread.sleep(2000L);
                                executeMobileData();
                            } else {
                                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setUpTest", " wifi is on. unable to turn off, skipping the test");
                                setResult(10004, 1305);
                            }
                        } else {
                            executeMobileData();
                        }

                    } else {
                        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setUpTest ", " wifi manager is null");
                        setResult(10004, 118);
                    }
                }

            } else {
                setResult(10004, 107);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "startTest ", "excep " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Starts the request only when the mobile network reports connected or connecting; otherwise
     * it only logs, and no result is sent from here.
     */
    public final void executeMobileData() {
        LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "executeMobileData", " ");
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo.isConnectedOrConnecting()) {
                startTest();
            } else {
                LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "executeMobileData", "networkInfo not connectingorconnected case");
            }
        } else {
            LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "executeMobileData", "connectivityManager is null");
            setResult(10004, 118);
        }


    }

    /**
     * Produces an HTTP-style status code, or null when no check could be made. doInBackground runs
     * off the main thread, so its sleeps and network I/O do not block the UI.
     */
    public class UrlTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                }
                if (networkInfo != null) {
                    // Each unmet condition adds a 5 s wait, so at most 10 s pass before the check.
                    if (!networkInfo.isConnectedOrConnecting()) {
                        Thread.sleep(5000);
                    }

                    if (!networkInfo.isConnected()) {
                        Thread.sleep(5000);
                    }

                    String modelName = Build.MODEL;

                    // For one listed model a DNS lookup replaces the HTTP request.
                    // isInternetAvailable maps its outcome to 200 or 503, so onPostExecute handles
                    // both paths alike.
                    if (modelName.equalsIgnoreCase("SM-J330L")) {
                        return isInternetAvailable();
                    } else {
                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL("https://www.google.com/");
                            urlConnection = (HttpURLConnection) url.openConnection();
                            // getResponseMessage sends the request and reads the status line, and
                            // getResponseCode then returns the stored code. Any exception falls
                            // through to the final return null.
                            urlConnection.getResponseMessage();
                            return urlConnection.getResponseCode();
                        } catch (Exception e) {
                        } finally {
                            if (urlConnection != null) {
                                // Runs in finally, so the connection is released after a return as
                                // well as after an exception.
                                urlConnection.disconnect();
                            }
                        }
                    }

                } else {
                    LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "UrlTask", "networkInfo is null");
                    return null;
                }
            } catch (InterruptedException e) {
                LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "UrlTask ", "excep " + e.getMessage());
                return null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Integer publicIP) {
            super.onPostExecute(publicIP);
            try {
                if (publicIP != null) {
                    // Only 200 and 302 count as success. For example, 301, 404 or null all lead to
                    // state 10002 with reason 1302.
                    isConnectionSuccess = publicIP == 200 || publicIP == 302;
                } else {
                    isConnectionSuccess = false;
                }

                if (isConnectionSuccess) {
                    setResult(10001);
                } else {
                    setResult(10002, 1302);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Resolves the host name. A resolved address yields 200 and a thrown exception, such as
     * UnknownHostException, yields 503.
     */
    public int isInternetAvailable() {
        try {
            InetAddress inetAddress = InetAddress.getByName("www.google.com");
            if (!inetAddress.equals("")) {
                return 200;
            } else {
                return 503;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "isInternetAvailable ", "excep " + e.getMessage());
            return 503;

        }

    }


    /**
     * Success path: sets the guard, restores Wi-Fi through finishTest, then notifies the static
     * listener with no data.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (!isResultSent) {
            isResultSent = true;
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(null);
            UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }

    /**
     * Relies on finishTest to set isResultSent, so the first call wins and later ones only log.
     */
    private void setResult(int testResultState, int reasonCode) {
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reasonCode);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reasonCode);
            result.setData(null);
            UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }

    /**
     * Reports state 10003 with reason 118 and the exception, under the same guard.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(10003);
            result.setReasonCode(118);
            UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }

    /**
     * Sets the guard first, so every result method called later returns early. Wi-Fi is switched
     * back on only when this test switched it off and AppUtils still reports support, and
     * wifiManager is cleared afterwards.
     */
    private void finishTest() {
        try {
            isResultSent = true;

            if (isWifiTurnedOff && new AppUtils(mContext).isWifiAutoONOFFSupported(mContext)) {
                if (wifiManager != null) {
                    wifiManager.setWifiEnabled(true);
                }
            }

            wifiManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
