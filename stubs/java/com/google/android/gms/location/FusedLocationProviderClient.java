/*
 * Stand-in for Play services' fused location provider (play-services-location): the fixes come
 * from the platform's LocationManager, whose providers it asks in turn. Only the members the app
 * and the test engine call.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest fix any enabled provider holds, or null when none has one. Without location
     * permission the platform's SecurityException reaches the caller.
     */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Each enabled provider's fixes go to the callback until the request's number of updates has
     * been given.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener listener = new android.location.LocationListener() {
            private int given;

            @Override
            public void onLocationChanged(Location location) {
                if (given >= request.numUpdates) {
                    return;
                }
                given++;
                if (given >= request.numUpdates) {
                    locationManager.removeUpdates(this);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }
}
