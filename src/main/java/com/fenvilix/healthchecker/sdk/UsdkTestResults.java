/*
 * Saves, loads and blanks JSON snapshots of the PelriTix device state in one SharedPreferences
 * file, one snapshot per caller-chosen key. getTestResults returns an empty list for a missing or
 * blanked key, so after deleteStoredTestResults writes an empty string, the key reads back the
 * same as one never stored.
 */
package com.fenvilix.healthchecker.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelritix.PelriTix;
import com.pelritix.communicator.Result;
import com.google.gson.Gson;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UsdkTestResults {

    private static final String SHARED_PREFS_KEY = "TestResultsSharedPref";

    public void storeTestResults(final Context context, final String key) throws NullPointerException {
        try {
            // A null or empty device state writes nothing, so the last saved snapshot under that
            // key stays; any exception here is caught and printed rather than passed to the
            // caller.
            if(PelriTix.getInstance().getDeviceState() != null && !PelriTix.getInstance().getDeviceState().isEmpty()) {
                final ArrayList<Result> deviceState = PelriTix.getInstance().getDeviceState();
                SharedPreferences.Editor pref = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_KEY, 0).edit(); // 0 - for private mode
                pref.putString(key, new Gson().toJson(deviceState)); // Storing the test results as json obj in key
                pref.apply();
            }
        }
        catch(final Exception e) {
            e.printStackTrace();
        }
    }

    public List<Result> getTestResults(final Context context, final String key) {
        SharedPreferences  prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_KEY, 0);
        String testResultsJson = prefs.getString(key, ""); // Getting the JSon obj of the test results from its key
        
        if (TextUtils.isEmpty(testResultsJson)) return new ArrayList<>();
        
        return GsonUtils.stringToArrayList(testResultsJson, Result[].class);
    }

    public void deleteStoredTestResults(final Context context, final String key){
        SharedPreferences.Editor pref = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_KEY, 0).edit(); // 0 - for private mode
        pref.putString(key, "");
        pref.apply();
    }
}
