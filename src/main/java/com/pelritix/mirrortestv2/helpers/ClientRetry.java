/*
 * Keeps client-side retry counters for errors and failures in the private SharedPreferences file
 * "clientSideRetry", with limits read from "config.limits" in a test's JSON. The increment methods
 * stop counting once a counter equals its limit or retry is disabled. The instance checks compare
 * each counter with its limit or with one less. The error limit comes from the JSON of the static
 * testID, while the failure limit always comes from test 2002.
 */
package com.pelritix.mirrortestv2.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.ui.ScreenDamageTestActivity;

import org.json.JSONObject;

/**
 * This file creates the local Retry
 */
public class ClientRetry {

    /**
     * Set by ChildTestHelper before it counts a failure. In this class only getMaxErrorLimit reads
     * it.
     */
    public static int testID = 2002;

    private static final String PREF_NAME = "clientSideRetry";
    private static final String KEY_COUNT_ERROR = "count_error";
    private static final String KEY_COUNT_FAILURE = "count_failure";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any exception, such as a missing "config.limits.error" path, yields a limit of 0, which also
     * makes isRetryEnabled return false.
     */
    public static int getMaxErrorLimit(Context context) {

        try {

            JsonUtil jsonUtil = new JsonUtil();
            JSONObject jsonObject = jsonUtil.getTestJSON(context, testID);


            return jsonObject.getJSONObject("config").getJSONObject("limits").getInt("error");

        } catch (Exception e) {
            log("Error parsing JSON returning 5");
            return 0;
        }
    }

    public static int getMaxFailureLimit(Context context) {

        try {

            JsonUtil jsonUtil = new JsonUtil();
            JSONObject jsonObject = jsonUtil.getTestJSON(context, 2002);


            return jsonObject.getJSONObject("config").getJSONObject("limits").getInt("failure");

        } catch (Exception e) {
            log("Error parsing JSON returning 5");
            return 0;
        }
    }


    /**
     * Checks the limit first and retry enablement second, each of which rereads the JSON, and
     * returns the result of commit(). With a limit of 3 the stored count goes 0, 1, 2, 3, and
     * after that further calls return false.
     */
    public static boolean incrementErrorCount(Context context) {

        if (getErrorCount(context) == getMaxErrorLimit(context)) {
            return false;
        } else if (!isRetryEnabled(context)) {
            return false;
        } else {
            SharedPreferences.Editor prefsE = getSharedPreferences(context).edit();
            prefsE.putInt(KEY_COUNT_ERROR, getSharedPreferences(context).getInt(KEY_COUNT_ERROR, 0) + 1); // Storing count
            return prefsE.commit();
        }

    }

    /**
     * Works like incrementErrorCount on the failure key, with the limit taken from test 2002.
     */
    public static boolean incrementFailureCount(Context context) {

        if (getFailureCount(context) == getMaxFailureLimit(context)) {
            return false;
        } else if (!isRetryEnabled(context)) {
            return false;
        } else {
            SharedPreferences.Editor prefsF = getSharedPreferences(context).edit();
            prefsF.putInt(KEY_COUNT_FAILURE, getSharedPreferences(context).getInt(KEY_COUNT_FAILURE, 0) + 1); // Storing count
            return prefsF.commit();
        }

    }

    /**
     * Both getters return 0 when nothing has been stored yet.
     */
    public static int getFailureCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_COUNT_FAILURE, 0);
    }

    public static int getErrorCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_COUNT_ERROR, 0);
    }

    public static void log(String message) {
        Log.d(ClientRetry.class.getSimpleName(), message);
    }

    /**
     * Calculates whether this attempt is the last remaining one.
     * Note it just assumes the last attempt failed.
     * <p/>
     * Do not call this method before adding one to errorCount or failureCount.
     */
    public boolean isLastErrorAttempt(Context context) {
        // With an error limit of 3 this is true at a count of 2. With a limit of 0 it needs a
        // count of -1, so it is false.
        return getErrorCount(context) == getMaxErrorLimit(context) - 1;
    }

    public boolean isLastFailureAttempt(Context context) {

        return getFailureCount(context) == getMaxFailureLimit(context) - 1;
    }

    public boolean isPartOfLastAttempt(Context context) {
        return isLastErrorAttempt(context) ||
                isLastFailureAttempt(context);
    }

    /**
     * With both limits at 3, counts of 3 errors and 0 failures give false, while 2 and 2 give
     * true.
     */
    public boolean isAttemptsRemaining(Context context) {
        if (getErrorCount(context) == getMaxErrorLimit(context)) {
            return false;
        } else if (getFailureCount(context) == getMaxFailureLimit(context)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Retry is disabled in warehouse execution mode
     */
    public static boolean isRetryEnabled(Context context) {
        if (ScreenDamageTestActivity.isWarehouseExecutionMode(context)) {
            return false;
        } else if (getMaxFailureLimit(context) > 0 && getMaxErrorLimit(context) > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Overloads by parameters rather than overriding Object.toString: it logs both counters under
     * the given tag and returns nothing.
     */
    public void toString(Context context, String tag) {
        Log.d(tag, "failureCount=" + getFailureCount(context) + " errorCount=" + getErrorCount(context));
    }
}
