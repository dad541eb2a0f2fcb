package com.pelritix.testlogic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

/**
 * GPS test (7002): listens to the GNSS engine and counts the satellites whose signal is received.
 * It passes as soon as the count reaches the configured threshold; otherwise, when the configured
 * timeout runs out, it reports the highest count seen (ResultBuilder then decides pass or fail from
 * count and threshold), or no data when the engine never reported a satellite status.
 */
public class GpsTest extends TestParent implements ITestBehaviour {

    public static final String TAG = "GpsTest";
    public static final long DELAY = 1000L;
    /**
     * 0 before start, 1 while listening, 2 after finishTest. Every result path checks for 2, so at
     * most one result is delivered per run.
     */
    public int isTestStarted = 0;
    /**
     * Seconds to wait for the threshold, read from the suite in setUpTest.
     */
    public int COUNTER_TIME = 20;
    public int remainingSeconds = 0;
    public int thresholdCount = 4;
    /**
     * Highest number of received satellites in any status report of this run.
     */
    public int satelliteCount = 0;
    public boolean isSatelliteStatusReceived = false;
    /**
     * 1 routes results to sUpdateBGListener, anything else to sUpdateUIListner.
     */
    public int testSate;
    public Context mContext;
    public LocationManager locationManager;
    public Handler handler = new Handler(Looper.getMainLooper());

    public GpsTest(Context context) {
        this.mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour", "");
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground", "");
        testSate = 1;
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    @Override
    public void pauseExecution() {

    }

    private void setUpTest() {
        try {
            mTestId = 7002;
            COUNTER_TIME = getTestTimeOut(mContext, mTestId);
            thresholdCount = getSatelliteThresholdCount(mContext, mTestId);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest", "timeout " + COUNTER_TIME + " threshold " + thresholdCount);
            startTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest", "excp " + e.getMessage());
            setError(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void startTest() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!new SDKPermissionHandler().isPermissionGranted(mContext, permissions)) {
            setResult(10004, 107, null);
            return;
        }
        locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startTest", "locationManager is null");
            setResult(10004, 118, null);
            return;
        }
        AppUtils appUtils = new AppUtils(mContext);
        if (!appUtils.isLocationServiceEnabled(locationManager)) {
            // Location services are switched off.
            setResult(10004, 7201, null);
        } else if (!appUtils.isGpsProviderEnabled(locationManager)) {
            // Location is on but the GPS provider is not.
            setResult(10004, 7202, null);
        } else {
            isTestStarted = 1;
            remainingSeconds = 0;
            // Status reports and location updates are both delivered on the main looper. The
            // location request is what keeps the GNSS engine running.
            locationManager.registerGnssStatusCallback(gnssStatusCallback, handler);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DELAY, 0.0F,
                    locationListener, Looper.getMainLooper());
            handler.postDelayed(timerRunnable, DELAY);
        }
    }

    public GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (isTestStarted != 1) {
                return;
            }
            int received = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                // A satellite counts once its signal is received, whether or not it is already
                // used in a fix.
                if (status.getCn0DbHz(i) > 0) {
                    received++;
                }
            }
            isSatelliteStatusReceived = true;
            satelliteCount = Math.max(satelliteCount, received);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onSatelliteStatusChanged", "received " + received + " max " + satelliteCount);
            if (satelliteCount >= thresholdCount) {
                setResult(10001, 7251, new Object[]{satelliteCount, thresholdCount});
            }
        }
    };

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTestStarted != 1) {
                return;
            }
            remainingSeconds++;
            if (remainingSeconds >= COUNTER_TIME) {
                if (isSatelliteStatusReceived) {
                    setResult(10001, satelliteCount >= thresholdCount ? 7251 : 7204,
                            new Object[]{satelliteCount, thresholdCount});
                } else {
                    // The engine never reported any satellite within the timeout.
                    setResult(10001, 7203, null);
                }
            } else {
                handler.postDelayed(this, DELAY);
            }
        }
    };

    /**
     * Sends the result to the listener chosen by testSate. The data, when present, is
     * [satellite count, threshold], the form ResultBuilder reads for 7002.
     */
    private void setResult(int testResultState, int reason, Object data) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult", "testResultState " + testResultState + " reason " + reason);
        if (isTestStarted != 2) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            result.setData(data);
            if (testSate == 1) {
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    private void setError(Exception exception) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError", "Error " + exception.getMessage());
        if (isTestStarted != 2) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            result.setTestResult(10003);
            result.setReasonCode(118);
            if (testSate == 1) {
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    /**
     * Stops the timer and both location registrations. Safe to call more than once.
     */
    private void finishTest() {
        try {
            isTestStarted = 2;
            handler.removeCallbacks(timerRunnable);
            if (locationManager != null) {
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest", "excp " + e.getMessage());
        }
    }
}
