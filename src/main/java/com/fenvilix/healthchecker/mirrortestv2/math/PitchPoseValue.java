/*
 * Classifies a pitch reading against the pitch threshold and picks an instruction code for the
 * inherited bounds and actionRequired fields.
 */
package com.fenvilix.healthchecker.mirrortestv2.math;

import android.util.Log;

import com.pelritix.mirrortestv2.math.BLMath;
import com.pelritix.mirrortestv2.math.PoseValue;
import com.pelritix.mirrortestv2.math.Variables;

/**
 * Pitch value of the user position.
 */

public final class PitchPoseValue extends PoseValue {

    private boolean leftLonger;

    public PitchPoseValue(double value, boolean leftLonger) {
        super(value);
        this.leftLonger = leftLonger;
        // Runs the classification at once, so bounds and actionRequired are set as soon as
        // construction finishes.
        getValue();
    }

    public final boolean getLeftLonger() {
        return leftLonger;
    }

    /**
     * Changing the flag does not reclassify the reading. bounds and actionRequired change only on
     * the next getValue call.
     */
    public final void setLeftLonger(boolean leftLonger) {
        this.leftLonger = leftLonger;
    }

    public final double getValue() {

        Log.d("BOOMER", "rollValue= " + BLMath.round(value, (int) Variables.getPitchRange()[0]));
        // The threshold is inclusive. With a threshold of 10, a value of 10 is within bounds. A
        // value of 12 is outsideBounds with code 6 when leftLonger is true, or code 8 when it is
        // false.
        if (value <= Variables.getPitchRange()[0]) {
            bounds = PoseParameterBounds.withinBounds;
            actionRequired = -1;
        } else {
            bounds = PoseParameterBounds.outsideBounds;
            //The leftLonger flag determines which kind of instructions to give
            if (leftLonger) actionRequired = 6;
            else actionRequired = 8;
        }
        return value;

    }
}
