/*
 * Static helpers over one private SharedPreferences file that holds battery-analyser state: flags,
 * thresholds, counts and a session id. Every access goes through the application context, so any
 * caller's context reaches the same file. Writes use commit, so each setter blocks until the value
 * is stored and then returns.
 */
package jaltaria.battery;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryPrefs {

    public static final String PREFS_FILE_NAME = "BaPrefsFile";
    public static final String IS_STARTED_KEY = "isBaStarted";
    public static final String IS_COMPLETE_KEY = "isBaComplete";
    public static final String IS_READING_STARTED_KEY ="isReadingStarted";
    public static final String HEALTH_PERCENTAGE_KEY="battery_health_percentage";
    public static final String HEALTH_STATUS_KEY="battery_health_status";
    public static final String SESSION_ID_KEY="ba_test_session_id";

    public static final String SESSION_COUNT_KEY = "session_count";
    public static final String WEAR_THRESHOLD_KEY="wear_threshold";
    public static final String DIFFERENCE_THRESHOLD_KEY="difference_threshold";

    public static final String INITIAL_BATTERY_LEVEL_KEY = "initial_battery_level";

    public static final String CYCLE_ONE_DONE_KEY = "ba_cycle_one_done";
    public static final String CYCLE_TWO_DONE_KEY = "ba_cycle_two_done";
    public static final String CYCLE_THREE_DONE_KEY = "ba_cycle_three_done";

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key) {
        // A missing int key reads as 1, not 0, so SESSION_COUNT_KEY and WEAR_THRESHOLD_KEY both
        // report 1 before anything stores them.
        return getPrefs(context).getInt(key, 1);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
    }

    public static boolean getBoolPref(Context context, String key) {
        // A missing flag reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is ignored, here and in the other
        // setters.
        editor.commit();
    }

    public static void setFloatPref(Context context, String key, float value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static float getFloatPref(Context context, String key) {
        // A missing float reads as 0.
        return getPrefs(context).getFloat(key, 0f);
    }

    public static long getSessionId(Context context)
    {
        SharedPreferences pref= context.getApplicationContext()
                .getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
       // -1 means no session id has been stored.
       return pref.getLong(BatteryPrefs.SESSION_ID_KEY,-1);
    }

    public static void setSessionId(Context context,long sessionId)
    {
        SharedPreferences pref= context.getApplicationContext()
                .getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(BatteryPrefs.SESSION_ID_KEY,sessionId).commit();
    }

}
