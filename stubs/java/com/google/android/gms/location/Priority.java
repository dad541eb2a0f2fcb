/*
 * Stand-in for Play services' location priorities (play-services-location). Only the values the
 * app and the test engine name.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private Priority() {
    }
}
