/*
 * Stand-in for Play services' LocationListener (play-services-location), which the app's location
 * service implements.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
