/*
 * Base holder for one pose measurement: a value, whether it should be checked, whether it falls
 * within bounds, and an action code that subclasses set. Both constructors start outside bounds
 * with checking turned on.
 */
package com.pelritix.mirrortestv2.math;

import com.pelritix.testlogic.ui.ScreenDamageTestActivity;

public class PoseValue {
    public double value;
    public PoseCheckSetting valueCheck;
    public PoseParameterBounds bounds;
    /**
     * Left at the int default of 0 here; subclasses assign it.
     */
    protected int actionRequired;

    public enum PoseParameterBounds {
        withinBounds,
        outsideBounds
    }

    public PoseParameterBounds getBounds() {
        return bounds;
    }

    public int getActionRequired() {
        return actionRequired;
    }

    public PoseValue() {
        valueCheck = PoseCheckSetting.use;
        value = Variables.getPoseValueDefault();
        bounds = PoseParameterBounds.outsideBounds;
    }

    public PoseValue(double d) {
        valueCheck = PoseCheckSetting.use;
        bounds = PoseParameterBounds.outsideBounds;
        value = d;
    }

    /**
     * Clamps the position of v within [a[0], a[1]] to the range 0..1. With {0.3, 0.7}, v = 0.5
     * gives 0.5 and v = 0.8 gives 1. The NaN, infinity and reversed-range cases only log, and the
     * clamped ratio is still returned.
     */
    public static Double mapRange(double[] a, double v) {
        double start = a[0];
        double end = a[1];
        double d = end - start;

        final double ratio = (1.0 * (v - start)) / d;
        double result = (ratio > 1) ? 1 : ratio;
        result = (result < 0) ? 0 : result;

        if (Double.isNaN(d)) {
            log("PoseValue NAN MAP =");
            new Double(Double.NaN);
        }
        if (Double.isInfinite(d)) {
            log("PoseValue Infinity MAP =");
            new Double(Double.POSITIVE_INFINITY);
        }
        if (start >= end) {
            log("PoseValue  ERROR MAP =");
        }

        return result;
    }

    public static void log(String msg) {
        ScreenDamageTestActivity.log(msg);
    }

    public boolean isInBoundsRange(double minimum, double maximum, double d) {
        return d >= minimum && d <= maximum;
    }

    public enum PoseCheckSetting {
        use,
        ignore
    }

    public enum ScreenOutlineStatus {
        within,
        clipped
    }


}
