/*
 * Runs a location fix test with a one-minute deadline. executeBehaviour or
 * executeBehaviourBackground sets the test id, and startTest checks the location permissions, the
 * LocationManager and whether location services are on. It then starts a one-second polling
 * runnable and asks for a location through the fused provider when Play services are available, or
 * through LocationManager otherwise. The callbacks and the poller all write the shared mLocation
 * field; the poller reports a pass as soon as it is non-null and a fail once 60 ticks have passed.
 * isTestStarted moves from 0 to 1 when polling starts and to 2 in finishTest, and every result
 * path checks it, so only the first outcome is delivered.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * This class contains logic for AGPS test
 */
public class AGpsTest extends TestParent implements ITestBehaviour, LocationListener {

    public static final String TAG = "AGpsTest";
    public static final long DELAY = 1000L;
    /**
     * Lifecycle flag: 0 before start, 1 once polling starts, 2 after finishTest. The value 2
     * blocks further results and new location requests.
     */
    public int isTestStarted = 0;
    public FusedLocationProviderClient mFusedLocationClient;
    public LocationManager locationManager;
    /**
     * Counts poller ticks rather than seconds, one per DELAY. With COUNTER_TIME at 60 and DELAY at
     * 1000 ms, the deadline is reached after about 60 seconds.
     */
    public int remainingSeconds = 0;
    public int COUNTER_TIME = 60;
    /**
     * Shared by the fused-provider callbacks, the getLocation posts and the poller; any non-null
     * value counts as a pass.
     */
    public Location mLocation = null;
    /**
     * Created with the constructing thread's Looper, so the object must be built on a thread that
     * has one. cancelTimer later sets this field to null.
     */
    public Handler handler = new Handler();
    public boolean isPause = false;
    /**
     * Set to 1 only by executeBehaviourBackground, which routes results to sUpdateBGListener; any
     * other value routes them to sUpdateUIListner.
     */
    public int testSate;
    public Context mContext;
    //if test is parallel test
    public boolean isParallel = false;

    public AGpsTest(Context context) {
        this.mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour", "");
        setUpTest();

    }

    @Override
    public void terminateExecution() {
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground", "");
        // Set before setUpTest so that a result produced inside startTest, such as a missing
        // permission, already goes to the background listener.
        testSate = 1;
        setUpTest();

    }

    @Override
    public void pauseExecution() {

    }

    private void setUpTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest", "");
        mTestId = 7001;
        startTest();
    }

    /**
     * The delay argument is not used; the first tick runs as soon as the handler processes the
     * post.
     */
    private void startTimer(int delay) {
        handler.post(runnable);
    }

    /**
     * Polling tick run once per DELAY. It reposts itself until the deadline, tries a
     * LocationManager lookup while no location is known, and reports through setResult, whose
     * finishTest removes the pending repost.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Deadline branch: nothing is reposted here, so the loop ends after this tick,
                // with a pass if any location arrived and a fail otherwise.
                if (remainingSeconds >= COUNTER_TIME) {
                    if (isTestStarted != 2) {
                        if (mLocation == null) {
                            // The lookup is posted to the main looper and completes
                            // asynchronously, so the mLocation check just below may only see its
                            // result on a later tick.
                            final Handler handler = new Handler(Looper.getMainLooper()); //call on UI Thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLocation = getLocation();
                                }
                            });
                        }
                        if (mLocation != null) {
                            setResult(10001, 7151);
                        } else {
                            setResult(10002, 7102);
                        }
                    }
                } else {
                    // Reposting before a possible setResult is fine because setResult calls
                    // finishTest, whose cancelTimer removes this pending callback.
                    handler.postDelayed(this, DELAY);
                    // remainingSeconds counts ticks, so for 0 to 59 remainingSeconds / 1000 is 0
                    // and this part passes on every tick before the deadline. Only isTestStarted
                    // decides here.
                    if (isTestStarted != 2 && (remainingSeconds / 1000) < 16) {
                        if (mLocation == null) {
                            final Handler handler = new Handler(Looper.getMainLooper()); //call on UI Thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLocation = getLocation();
                                }
                            });
                        }
                        if (mLocation != null) {
                            setResult(10001, 7151);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "runnable", "excp " + e.getMessage());
                // setError reports result 2 with reason 118, but only if no result was sent yet.
                setError(e);
            }
            // This also runs right after a result, when finishTest has just reset the counter to
            // 0, leaving it at 1.
            remainingSeconds++;

        }
    };


    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest", "");
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        SDKPermissionHandler permissionHandler = new SDKPermissionHandler();

        // Both fine and coarse location are checked together. If the check fails, the test ends at
        // once with reason 107 and no timer starts.
        if(permissionHandler.isPermissionGranted(mContext,permissions)){

            locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                AppUtils mAppUtils = new AppUtils(mContext);
                boolean isEnabled = mAppUtils.isLocationServiceEnabled(locationManager);
                if (isEnabled) {
                    // Marked started before the timer, so the isTestStarted != 2 checks in the
                    // poller and in getLocation let work proceed from the first tick.
                    isTestStarted = 1;
                    startTimer(0);
                    if (checkPlayServices()) {
                        // createLocationRequest returns the current mLocation at once; the fix it
                        // triggers arrives later through callbacks that write mLocation for the
                        // poller to see.
                        mLocation = createLocationRequest();
                    } else {
                        // Play services unavailable, fall back to LocationManager
                        mLocation = getLocation();
                    }
                } else {
                    // Location services off: ends with result 10004 and reason 7101 before any
                    // timer starts.
                    setResult(10004, 7101);
                }
            } else {
                LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "startTest", "locationManager is null");
                setResult(10004, 118);
            }
        }else{

            setResult(10004, 107);
        }
    }

    /**
     * This method checks whether play services are available
     *
     * @return booleans
     */
    public final boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Stays -1 when no instance is returned, which never equals ConnectionResult.SUCCESS, so
        // the LocationManager fallback is then used.
        int result = -1;
        if(googleAPI!=null){
            result = googleAPI.isGooglePlayServicesAvailable(mContext);
        }
        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "checkPlayServices ", "resultCode " + result);
        return (result == ConnectionResult.SUCCESS);
    }

    /**
     * This method create fused location - gms library
     * @return location object
     */
    public Location createLocationRequest() {

        try {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "createLocationRequest", "");
            // High-accuracy request with a 6 s interval and a 5 s fastest interval. It is used
            // here only to ask SettingsClient whether device settings satisfy it; no updates are
            // requested with it.
            LocationRequest locationRequest = LocationRequest.create();
            if (locationRequest!=null) {
                locationRequest.setInterval(6000L);
                locationRequest.setFastestInterval(5000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                SettingsClient client = LocationServices.getSettingsClient(mContext);
                Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
                // The listeners are tied to mContext cast to Activity, so mContext must be an
                // Activity. Otherwise the cast throws, the catch below only prints the trace, and
                // mLocation is left unchanged.
                task.addOnSuccessListener((Activity) mContext, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        mLocation = getFusedLocation();
                    }
                });
                // A failed settings check does nothing, leaving the poller to rely on its own
                // LocationManager lookups until the deadline.
                task.addOnFailureListener((Activity) mContext, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns the value held at call time, usually null at start, because the callbacks above
        // have not run yet.
        return mLocation;
    }

    /**
     * This method return last known location by fused location provider
     * @return  location object
     */
    @SuppressLint("MissingPermission")
    public final Location getFusedLocation() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFusedLocation", "");
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            if (mFusedLocationClient != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "mFusedLocationClient not null", "");
                // getLastLocation is asynchronous: only a non-null fix updates mLocation, and the
                // return below reflects mLocation as it was before the callback fires.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener((Activity) mContext, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    mLocation = location;
                                }
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mLocation;
    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @SuppressLint("MissingPermission")
    private Location getLocation() {

        Location location = null;
        try {
            if (locationManager != null) {

                // Requests updates from the network provider if it is enabled, else from GPS, and
                // stops registering once isTestStarted is 2. onLocationChanged is empty, so the
                // returned value comes only from the last-known fixes read below.
                if (isTestStarted != 2 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000L,
                            1.0F, this);
                } else if (isTestStarted != 2 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000L,
                            1.0F, this);
                }

                // The last-known GPS fix is preferred and the network one is used only when GPS
                // has none. Null is returned when neither has a fix or a call throws.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else {
                LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "getLocation ", "Location Manager is null");
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "getLocation ", "exc " + e.getMessage());
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Single-argument variant: it always reports to sUpdateUIListner, regardless of testSate, and
     * sets no reason code.
     */
    private void setResult(int testResultState) {

        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState);
        if (isTestStarted != 2) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(mLocation);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Set up result for background and foreground test
     * @param testResultState
     */

    private void setResult(int testResultState, int reason) {

        LoggerSDK.getInstance().log( mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reason);
        // This guard makes reporting one-shot. finishTest sets isTestStarted to 2 before the
        // listener is called, so a later tick, error or terminateExecution adds no second result.
        if (isTestStarted != 2) {
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(mLocation);
                result.setReasonCode(reason);
                Log.d(TAG, "setResult post result");
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                finishTest();
                Log.d(TAG, "setResult sUpdateUIListner");
                Result result = new Result();
                result.setTestId(mTestId);
                result.setTestResult(testResultState);
                result.setData(mLocation);
                result.setReasonCode(reason);
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    /**
     * Set up result for error case for both background and foreground test
     * @param exception
     */
    private void setError(final Exception exception) {

        // Error results always carry result 2 and reason 118 and attach the exception; routing
        // follows testSate, as in setResult.
        LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "setError ", "Error " + exception.getMessage());
        if (isTestStarted != 2) {
            if (testSate == 1) {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(exception);
                result.setTestResult(2);
                result.setReasonCode(118);
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                finishTest();
                Result result = new Result();
                result.setTestId(mTestId);
                result.setException(exception);
                result.setTestResult(2);
                result.setReasonCode(118);
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }

    }

    /**
     * This method cancel timer if result come before timer.
     */

    private void cancelTimer() {

        // Nulling handler and runnable makes each instance single-use: a second startTimer call
        // would dereference a null handler.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
    }

    /**
     * This method is used to finish test operation in case of terminate test or test reach some conclusion.
     */
    private void finishTest() {

        try {
            LoggerSDK.getInstance().log( mContext, Log.ERROR, TAG, "finishTest ", "");
            // Set first, so every result path and getLocation request that checks isTestStarted
            // stops acting from here on.
            isTestStarted = 2;
            remainingSeconds = 0;
            cancelTimer();
            if (locationManager != null) {
                // Unregisters this listener, which getLocation added. Exceptions are only printed,
                // so terminateExecution always completes.
                locationManager.removeUpdates(this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
