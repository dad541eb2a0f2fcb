package com.fenvilix.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the main looper's clock and the network threads run until a condition holds.
 */
public final class Waits {
    private Waits() {
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        // A slow machine: the network threads get up to 10 s more while the clock stands still.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the looper and the network threads for a while, for steps that leave no mark when
     * they are refused.
     */
    public static void idle(Duration duration) throws InterruptedException {
        for (long waited = 0; waited < duration.toMillis(); waited += 120) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
