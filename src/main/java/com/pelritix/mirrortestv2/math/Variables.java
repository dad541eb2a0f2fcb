/*
 * Tuning constants for the pose and layout math, each returned from a static method. getZoomRange
 * is the only method that consults runtime state, reading camera and screen quality from
 * ScreenDamageTestActivity's screen data.
 */
package com.pelritix.mirrortestv2.math;

import android.util.Log;

import com.pelritix.testlogic.ui.ScreenDamageTestActivity;

public class Variables {

    public static int maxListSize() {
        return 1;
    }

    public static int getOffsetForNotch() {
        return 60;
    }

    public static int getOffsetMultplier() {
        return 12;
    }

    public static int getSlopeMultplier() {
        return 100;
    }

    public static int getZoomMultiplier() {
        return 1000;
    }

    public static int getPitchMultiplier() {
        return 1000;
    }

    public static int getRollMultplier() {
        return 1000;
    }

    public static double getExtendMultplier() {
        return 0.4;
    }

    public static int getAccelerometerThreshold() {
        return 30;
    }

    /**
     * Default value for a PoseValue built with no argument.
     */
    public static double getPoseValueDefault() {
        return 0.5;
    }

    public static double getQRCodeXPadding() {
        return 0.2;
    }

    public static double getQRCodeYPadding() {
        return 0.2;
    }

    public static double getQRCodeWidth() {
        return 0.6;
    }

    public static double getCroppingPadding() {
        return 1;
    }

    public static double getApriltagScreenRatio() {
        return 0.6;
    }

    public static double getAreaMultiplier() {
        return 100;
    }

    /**
     * Simulated runs get {150, 100000}. Otherwise a device whose camera is poor relative to its
     * screen gets {600, 1000}, and other devices get {150, 600}. A fresh array is returned on each
     * call, and the screen data is fetched again for logging.
     */
    public static double[] getZoomRange(boolean isSimulated, double ratio, double zoom) {
        double zoomRange[];
        if (isSimulated) {
            zoomRange = new double[]{150, 100000}; //simulator
            return zoomRange;
        }


        double range1[] = {150, 600};
        double range2[] = {600, 1000};

        if (ScreenDamageTestActivity.getScreenData().poorQualityCameraVsScreen()) {
            zoomRange = range2;
        } else {
            zoomRange = range1;
        }

        double myRatio = ScreenDamageTestActivity.getScreenData().getCameraPreviewVsScreenRatio();
        double resolutioncamera = ScreenDamageTestActivity.getScreenData().getScreenResolution();
        boolean poorcamera = ScreenDamageTestActivity.getScreenData().poorQualityCameraVsScreen();

        final double value = zoomRange[0];
        final double value1 = zoomRange[1];

        log("zoomValue=" + zoom +
                " [" + value + " " + value1 + "] ratio=" + myRatio + " SR=" + resolutioncamera + "poorResolution=" + poorcamera
        );



        return zoomRange;
    }

    private static void log(String s) {
        Log.d("Variables", s);
    }

    /**
     * Ratios above 0.1 count as long screens, so 0.2 gives longScreens and 0.1 gives shortScreens.
     */
    public static String getScreenRatioDes(double ratio) {
        return ratio > 0.1 ? "longScreens" : "shortScreens";
    }

    /**
     * The yaw bounds here and the map range below both have two elements, the shape that
     * PoseValue.mapRange reads.
     */
    public static double[] getYawRange() {
        return new double[]{0.3, 0.7};
    }

    public static double[] getYawMapRange() {
        return new double[]{0, 0.5};
    }

    /**
     * Returns a single-element array holding only the maximum, unlike the two-element yaw ranges;
     * the pitch range below has the same shape.
     */
    public static double[] getRollRange() {
        final double max = 100;
        return new double[]{max};
    }

    public static double[] getPitchRange() {
        final double max = 75;
        return new double[]{max};
    }

    public static double getNotchOffset() {
        return 12;
    }

    public static double getNoNotchOffset() {
        return 7;

    }


}
