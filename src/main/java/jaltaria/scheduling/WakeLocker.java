/*
 * Wraps one partial wake lock, which keeps the CPU running while the screen may be off. Acquire
 * and release check isHeld first, so repeated calls to either change nothing.
 */
package jaltaria.scheduling;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {

    /**
     * Tag used by the one-argument constructor.
     */
    public static final String WAKE_LOCK_TAG = "com.fenvilix.hc.WakeLocker";

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    public WakeLocker(Context context, String wakeLockTag){
        this.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                wakeLockTag);
    }

    public WakeLocker(Context context) {
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
    }

    public void acquire(){
        if (!this.wakeLock.isHeld()) {
            // No timeout is given, so the lock stays held until release is called.
            this.wakeLock.acquire();
        }
    }

    public void release(){
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
}
