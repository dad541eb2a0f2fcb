/*
 * Stores the last-update time for six categories of server data (state, customer config,
 * subscription, command, valuation, settings) as longs in a private SharedPreferences file. A
 * getter returns 0 until its key is first written, so 0 means never recorded. Each setter puts one
 * key through the shared editor and commits synchronously.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

public class PingTimeStamps {
    public static final String PREFS_NAME = "PingTimePrefs";

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PingTimeStamps(Context context) {
        // Preferences of one name are shared app-wide, so every instance reads and writes the same
        // stored values.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public long getStateTimestamp() {
        return prefs.getLong("stateTime", 0);
    }

    public long getCustomerConfigTimestamp() {
        return prefs.getLong("customerTime", 0);
    }

    public long getSubscriptionTimestamp() {
        return prefs.getLong("subscriptionTime", 0);
    }

    public long getCommandTimestamp() {
        return prefs.getLong("commandTime", 0);
    }

    public long getValuationTimestamp() {
        return prefs.getLong("valuationTime", 0);
    }

    public long getSettingsTimestamp() {
        return prefs.getLong("settingsTime", 0);
    }

    public void setSettingsTimestamp(long value) {
        editor.putLong("settingsTime", value).commit();
    }

    public void setStateTimestamp(long value) {
        editor.putLong("stateTime", value).commit();
    }

    public void setCustomerConfigTimestamp(long value) {
        editor.putLong("customerTime", value).commit();
    }

    /**
     * Writes the key read by getSubscriptionTimestamp, although its name lacks the Timestamp
     * suffix.
     */
    public void setSubscriptionTime(long value) {
        editor.putLong("subscriptionTime", value).commit();
    }

    public void setCommandTimestamp(long value) {
        editor.putLong("commandTime", value).commit();
    }

    public void setValuationTimestamp(long value) {
        editor.putLong("valuationTime", value).commit();
    }

}
