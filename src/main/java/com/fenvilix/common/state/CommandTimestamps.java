/*
 * Persists the last time each of five remote commands (location, lock, tracking, safezone, unlock)
 * was handled, as long values in a private SharedPreferences file, so they survive process
 * restarts. A getter returns 0 for a key never written, and each setter puts one key and commits
 * it synchronously before returning.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

public class CommandTimestamps {
    public static final String PREFS_NAME = "CommandPrefsFile";

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public CommandTimestamps(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter, and each setter commits only its
        // own put.
        editor = prefs.edit();
    }

    public long getLocationCmdTime() {
        return prefs.getLong("locationCmdTime", 0);
    }

    public long getLockCmdTime() {
        return prefs.getLong("lockCmdTime", 0);
    }

    public long getTRXCmdTime() {
        return prefs.getLong("trackingCmdTime", 0);
    }

    public long getSZXCmdTime() {
        return prefs.getLong("safezoneCmdTime", 0);
    }

    public long getUnlockCmdTime() {
        return prefs.getLong("unlockCmdTime", 0);
    }

    public void setLocationCmdTime(long value) {
        editor.putLong("locationCmdTime", value).commit();
    }

    public void setLockCmdTime(long value) {
        editor.putLong("lockCmdTime", value).commit();
    }

    public void setTRXCmdTime(long value) {
        editor.putLong("trackingCmdTime", value).commit();
    }

    public void setSZXCmdTime(long value) {
        editor.putLong("safezoneCmdTime", value).commit();
    }

    public void setUnlockCmdTime(long value) {
        editor.putLong("unlockCmdTime", value).commit();
    }

}
