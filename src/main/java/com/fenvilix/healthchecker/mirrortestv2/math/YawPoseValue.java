/*
 * Classifies a yaw reading as inside or outside an inclusive range, setting only bounds and
 * leaving actionRequired untouched.
 */
package com.fenvilix.healthchecker.mirrortestv2.math;

import com.pelritix.mirrortestv2.math.PoseValue;
import com.pelritix.mirrortestv2.math.Variables;

/**
 * This class defines the yaw value of the user position.
 */

public final class YawPoseValue extends PoseValue {

    public YawPoseValue(double value) {super(value); getValue();}

    public final double getValue() {
        double min = Variables.getYawRange()[0];
        double max = Variables.getYawRange()[1];
        // Both ends count as inside. With a range of -15 to 15, a value of exactly 15 is
        // withinBounds and 15.1 is outsideBounds.
        if (min <= value && value <= max) bounds = PoseParameterBounds.withinBounds;
        else bounds = PoseParameterBounds.outsideBounds;
        return value;
    }
}
