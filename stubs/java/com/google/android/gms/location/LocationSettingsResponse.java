/*
 * Stand-in for Play services' LocationSettingsResponse (play-services-location): the answer of a
 * satisfied settings check. The app reads nothing from it.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
