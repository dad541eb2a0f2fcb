/*
 * Classifies a roll reading against the roll threshold and sets the inherited bounds and
 * actionRequired fields, choosing between two instruction codes.
 */
package com.fenvilix.healthchecker.mirrortestv2.math;

import com.pelritix.mirrortestv2.math.PoseValue;
import com.pelritix.mirrortestv2.math.Variables;

/**
 * This class defines the roll value of the user position.
 */

public final class RollPoseValue extends PoseValue {

    private boolean topLonger;

    public RollPoseValue(double value,boolean topLonger) {
        super(value);
        this.topLonger = topLonger;
        // Classifies immediately. A later setTopLonger call changes nothing until getValue runs
        // again.
        getValue();
    }

    public final boolean getTopLonger() {
        return topLonger;
    }

    public final void setTopLonger(boolean topLonger) {
        this.topLonger = topLonger;
    }

    public final double getValue() {

        // The threshold is inclusive. A value at or below the first roll range entry gives
        // withinBounds and -1. Above it, topLonger selects 3 and its absence selects 4.
        if (value <= Variables.getRollRange()[0]) {
            bounds = PoseParameterBounds.withinBounds;
            actionRequired = -1;
        } else {
            bounds = PoseParameterBounds.outsideBounds;
            //The topLonger determines which kind of instructions to give
            if (topLonger) actionRequired = 3;
            else actionRequired = 4;

        }
        return value;
    }

}
