/*
 * Typed get and set helpers over one private SharedPreferences file, always opened through the
 * application context so the data does not depend on any single activity. Setters write with
 * commit(), which blocks until the write finishes; the boolean and string setters return its
 * result, while the session and journey setters drop it. Each getter supplies its own default when
 * a key is missing.
 */
package jaltaria.evaluation;

import android.content.Context;
import android.content.SharedPreferences;

public class LeasePrefs {
    /**
     * Name of the preferences file that every method here uses; the keys below are stored in it.
     */
    public static final String prefsFileName = "LeasePrefsFile";
    public static final String sessionIdKey = "LeaseUpdated_test_session_id";
    public static final String journeyIdKey = "Lease_journey_id";
    public static final String leaseStartedKey = "isLeaseStarted";
    public static final String leaseUpdateCompleteKey = "isLeaseUpdateComplete";
    public static final String leaseEligibleKey = "isLeaseEligible";
    public static final String employeeIdKey = "employeeID";
    public static final String employeeIdVerifiedKey = "isEmployeeIDVErified";
    public static final String usdkEnabledKey = "isUsdkEnabled";
    public static final String cosmeticQuestionsKey = "CosmeticQuestions";
    public static final String journeyIdExpiredKey = "LeaseJourneyIdExpired";




    public static void setSessionId(Context context, long sessionId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(sessionIdKey, sessionId).commit();
    }

    public static String getJourneyId (Context context) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
            // Returns null when no journey id has been saved.
            return prefs.getString(journeyIdKey, null);
    }

    public static void setJourneyId (Context context, String journeyId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(journeyIdKey, journeyId).commit();
    }

    public static long getSessionId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
        // An unset session id reads back as -1, so callers can tell it apart from a stored id only
        // if real ids are never -1.
        return prefs.getLong(sessionIdKey, -1);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
       return context.getApplicationContext().getSharedPreferences(prefsFileName, 0).edit();
    }

    public static String getString2(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key yields an empty string, unlike getJourneyId, which yields null.
        return prefs.getString(key, "");
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(prefsFileName, 0);
    }

    public static boolean setBoolean(Context context, String key, boolean val) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, val);
        // commit() reports whether the new value reached storage, and that result is returned.
        return editor.commit();
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key) {
        // Gives the same result as getBoolean2; it only delegates.
        return getBoolean2(context, key);
    }

    public static boolean setString(Context context, String key, String stringValue) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, stringValue);
        return editor.commit();
    }
}
