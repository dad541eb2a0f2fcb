/*
 * Stand-in for Play services' location API (play-services-location), whose fused provider answers
 * only where Google Play services runs, which these machines lack. Only the members the app and the
 * test engine call, answering from the platform's LocationManager: the clients this hands out.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
