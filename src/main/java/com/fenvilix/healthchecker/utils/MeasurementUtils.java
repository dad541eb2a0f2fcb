package com.fenvilix.healthchecker.utils;

import java.util.Date;

/**
 * Helpers for the usage measurements the DAOs store.
 */
public class MeasurementUtils {

    /**
     * Whole seconds from start to end; 0 when either is missing or end is before start.
     */
    public static int calcDuration(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        long millis = end.getTime() - start.getTime();
        if (millis <= 0) {
            return 0;
        }
        return (int) (millis / 1000);
    }
}
