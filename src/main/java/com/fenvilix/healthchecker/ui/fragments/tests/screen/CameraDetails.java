/*
 * Holds one supported camera size with its pixel count and how far its aspect ratio is from the
 * screen's, so sizes can be ranked.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.hardware.Camera;
import android.util.DisplayMetrics;

public class CameraDetails {
    private Camera.Size size;
    private Long resolution;
    private Float aspectRatioDifferenceFromScreen;

    public CameraDetails(Camera.Size size, DisplayMetrics metrics) {
        this.size = size;
        // Pixel count; for example, 1920 by 1080 gives 2,073,600.
        resolution = Long.valueOf(size.width * size.height);

        // camera sizes are landscape, so the screen ratio is taken as height / width
        float aspectRatioRecording = (float) size.width / (float) size.height;
        float aspectRatioScreen = (float) metrics.heightPixels / (float) metrics.widthPixels;

        // For example, a 1920 by 1080 size gives 1.778, and a 1080-wide, 2340-high screen gives
        // 2.167, so the difference is 0.389.
        aspectRatioDifferenceFromScreen = (aspectRatioScreen - aspectRatioRecording);

        aspectRatioDifferenceFromScreen = Math.abs(aspectRatioDifferenceFromScreen);
    }

    public Float getAspectRatioDifferenceFromScreen() {
        return aspectRatioDifferenceFromScreen;
    }

    public Long getResolution() {
        return resolution;
    }

    public Camera.Size getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Integer division, so 2,073,600 pixels prints as 2MP.
        return "[Resolution=" + resolution / 1_000_000 + "MP" + ", Aspect=" + aspectRatioDifferenceFromScreen + "]";
    }
}
