/*
 * Keeps at most one app-wide wake lock in a static field. acquire releases any existing lock and
 * replaces it with a new one that keeps the CPU running, and release lets it go and clears the
 * field.
 */
package com.pelritix.foregroundService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {
    public static PowerManager.WakeLock wakeLock;
    @SuppressLint("InvalidWakeLockTag")
    public static void acquire(Context context)
    {
        // Release any previously held lock so only one is held at a time
        if (wakeLock != null) wakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "myApp:Wake");
        // Acquired without a timeout, so the lock stays held until release is called.
        wakeLock.acquire();
    }
    public static void release()
    {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
