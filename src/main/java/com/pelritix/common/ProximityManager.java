package com.pelritix.common;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Holds a proximity wake lock during the proximity test, so the screen turns off while the
 * sensor is covered, as during a call.
 */
public class ProximityManager {

    public static final String TAG = "ProximityManager";

    public PowerManager.WakeLock mWakeLock;

    public ProximityManager(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "PelriTix:ProximityTest");
                mWakeLock.setReferenceCounted(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "wake lock unavailable " + e.getMessage());
        }
    }

    /**
     * Takes the lock for at most ten minutes.
     */
    public void acquire() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public void release() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
