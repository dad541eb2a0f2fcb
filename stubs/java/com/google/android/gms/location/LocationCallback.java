/*
 * Stand-in for Play services' LocationCallback (play-services-location): what
 * FusedLocationProviderClient.requestLocationUpdates hands each fix to.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
