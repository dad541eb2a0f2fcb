package com.pelritix.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;

/**
 * Asks Play services to switch location on. When the user has to confirm, the system dialog is
 * started from the activity with request code GPS_REQUEST (6), and the activity's
 * onActivityResult carries the answer.
 */
public class GpsUtils {

    public static final String TAG = "GpsUtils";

    public static final int GPS_REQUEST = 6;

    /**
     * Told whether location is (already) on.
     */
    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public Context mContext;
    public LocationManager mLocationManager;
    public SettingsClient mSettingsClient;
    public LocationSettingsRequest mLocationSettingsRequest;

    public GpsUtils(Context context) {
        this.mContext = context;
        this.mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mSettingsClient = LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L)
                .setMinUpdateIntervalMillis(2000L)
                .build();
        this.mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
    }

    /**
     * Reports true at once when GPS is already on. Otherwise checks the location settings:
     * satisfied reports true, a resolvable state shows the system dialog, anything else is
     * logged.
     */
    public void turnGPSOn(final onGpsListener listener) {
        if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (listener != null) {
                listener.gpsStatus(true);
            }
            return;
        }
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(response -> {
                    if (listener != null) {
                        listener.gpsStatus(true);
                    }
                })
                .addOnFailureListener(e -> {
                    int statusCode = (e instanceof ApiException) ? ((ApiException) e).getStatusCode() : -1;
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                            && e instanceof ResolvableApiException && mContext instanceof Activity) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult((Activity) mContext, GPS_REQUEST);
                        } catch (IntentSender.SendIntentException sendException) {
                            Log.i(TAG, "turnGPSOn unable to show the location dialog");
                        }
                    } else {
                        Log.e(TAG, "turnGPSOn location settings cannot be fixed here, code " + statusCode);
                    }
                });
    }
}
