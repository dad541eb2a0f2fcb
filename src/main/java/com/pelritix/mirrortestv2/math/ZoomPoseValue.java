/*
 * Zoom measurement that classifies itself against Variables.getZoomRange at construction, setting
 * its bounds and an action code.
 */
package com.pelritix.mirrortestv2.math;

import android.util.Log;

public class ZoomPoseValue extends PoseValue {

    /**
     * Shared across all instances: the first constructed value is stored here, and later
     * constructions leave it untouched.
     */
    private static double zoomValueWhenDetected = -1;

    @Override
    public String toString() {
        return "{" +
                "value:" + value +
                '}';
    }

    /**
     * d must be non-null because it is unboxed immediately.
     */
    public ZoomPoseValue(Double d, boolean isSimulated, double cameraPreviewRatio) {
        if (ZoomPoseValue.zoomValueWhenDetected == -1) {
            ZoomPoseValue.zoomValueWhenDetected = d;
        }
        getValue(d,isSimulated,cameraPreviewRatio);
    }

    /**
     * Inclusive range test: with {150, 600}, 300 is within bounds with action -1, 700 gives action
     * 2 and 100 gives action 1. The range is fetched, and logged, up to three times per call.
     */
    private double getValue(Double d, boolean isSimulated, double cameraPreviewRatio) {
        value = d;
        if (d >= Variables.getZoomRange(isSimulated,cameraPreviewRatio,value)[0] && d <= Variables.getZoomRange(isSimulated,cameraPreviewRatio,value)[1]) {
            bounds = PoseValue.PoseParameterBounds.withinBounds;
            actionRequired = -1;
        } else {
            bounds = PoseValue.PoseParameterBounds.outsideBounds;

            double range[]= Variables.getZoomRange(isSimulated,cameraPreviewRatio,value);
            String ratioDes = Variables.getScreenRatioDes(cameraPreviewRatio);
            final String msg = "zoom=" + value + " range{" + range[0] + " , " + range[1] + "} " + ratioDes;
            Log.e("Variables", msg);


            if (value>=range[1]) {
                actionRequired = 2;
            } else if (value<=range[0]) {
                actionRequired = 1;
            } else {
                actionRequired = -1;
            }
        }
        return value;
    }

    public PoseParameterBounds getPoseParameterBounds() {
        return bounds;
    }
}
