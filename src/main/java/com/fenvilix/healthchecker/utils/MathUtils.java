package com.fenvilix.healthchecker.utils;

/**
 * Float helpers for the brightness gamma conversion.
 */
public class MathUtils {

    /**
     * Where value lies between start and stop: 0 at start, 1 at stop.
     */
    public static float norm(float start, float stop, float value) {
        return (value - start) / (stop - start);
    }

    /**
     * The value amount of the way from start to stop.
     */
    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    public static float log(float a) {
        return (float) Math.log(a);
    }

    public static float sqrt(float a) {
        return (float) Math.sqrt(a);
    }
}
