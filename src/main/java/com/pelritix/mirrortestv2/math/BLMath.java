/*
 * Static helpers for linear range mapping and rounding to a step.
 */
package com.pelritix.mirrortestv2.math;

public class BLMath {

    /**
     * Linear remap, so map(5, 0, 10, 0, 100) gives 50; equal input bounds throw instead of
     * dividing by zero.
     */
    public static double map(double value, double inputMin, double inputMax, double outputMin, double outputMax) {
        final double i = inputMax - inputMin;

        if (i == 0) {
            throw new ArithmeticException("/ 0");
        }

        double o = outputMax - outputMin;
        return (o / i) * (value - inputMin) + outputMin;
    }

    /**
     * Rounds to the nearest multiple: round(17, 5) computes 17/5 = 3.4, rounds to 3 and returns
     * 15.
     */
    public static int round(double input, int roundTo) {
        return (int) Math.round(input / roundTo) * roundTo;
    }
}
