package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses the camera size whose aspect ratio best matches the screen, using a different ranking
 * for each camera type.
 */
public class CameraSizeMatcher {
    public enum CameraType {
        PREVIEW_CAMERA,
        PICTURE_CAMERA
    }

    public final CameraType cameraType;
    public final List<CameraDetails> cameraDetails = new ArrayList<>();

    public CameraSizeMatcher(List<Camera.Size> supportedPreviewSizes, CameraType cameraType, DisplayMetrics metrics) {

        for (Camera.Size size : supportedPreviewSizes) {
            cameraDetails.add(new CameraDetails(size, metrics));
        }

        this.cameraType = cameraType;
    }

    /**
     * We chain together comparitors
     */
    public class ChainedComparator implements Comparator<CameraDetails> {
        public final List<Comparator<CameraDetails>> comparators;

        @SafeVarargs
        public ChainedComparator(Comparator<CameraDetails>... comparators) {
            this.comparators = Arrays.asList(comparators);
        }

        @Override
        public int compare(CameraDetails option1, CameraDetails option2) {
            // The first comparator that returns a non-zero result decides the order. Later
            // comparators only break ties.
            for (Comparator<CameraDetails> comparator : comparators) {
                int result = comparator.compare(option1, option2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }

    /**
     * ascending sort, lowest closest to zero (top of the list)
     */
    public class AspectRatioComparator implements Comparator<CameraDetails> {
        @Override
        public int compare(CameraDetails option1, CameraDetails option2) {
            return option1.getAspectRatioDifferenceFromScreen().compareTo(option2.getAspectRatioDifferenceFromScreen());
        }
    }

    /**
     * descending sort, biggest first
     */
    public class ResolutionDescComparator implements Comparator<CameraDetails> {
        @Override
        public int compare(CameraDetails option1, CameraDetails option2) {
            return option2.getResolution().compareTo(option1.getResolution());
        }
    }

    /**
     * ascending sort both aspect ratios at or below 0.25 are equal, otherwise compare aspect ratio ascending
     */
    public class AspectRatioThresholdComparator implements Comparator<CameraDetails> {
        public static final float aspectThreshold = 0.25f;

        @Override
        public int compare(CameraDetails option1, CameraDetails option2) {
            // Example: differences of 0.1 and 0.2 count as equal, but 0.1 is placed before 0.3.
            if ((option1.getAspectRatioDifferenceFromScreen() <= aspectThreshold) && (option2.getAspectRatioDifferenceFromScreen() <= aspectThreshold)) {
                return 0;
            }
            return option1.getAspectRatioDifferenceFromScreen().compareTo(option2.getAspectRatioDifferenceFromScreen());
        }
    }

    /**
     * if both resolutions are at or below 2,000,000 sort descending, otherwise resolutions above
     * the threshold come first in ascending order
     */
    public class ResolutionThresholdComparator implements Comparator<CameraDetails> {
        public static final long resolutionThreshold = 2_000_000;

        @Override
        public int compare(CameraDetails option1, CameraDetails option2) {
            Long resolution1 = option1.getResolution();
            Long resolution2 = option2.getResolution();
            // Example: 1.5M is placed before 1.0M. Above the threshold, 3M is placed before 8M,
            // and 3M is placed before 1.5M.
            if ((resolution1 <= resolutionThreshold) && (resolution2 <= resolutionThreshold)) {
                // biggest resolution 1st - preferred
                return resolution2.compareTo(resolution1);
            }
            // Treat all below threshold as equal, non-preferred
            resolution1 = resolution1 <= resolutionThreshold ? Long.MAX_VALUE : resolution1;
            resolution2 = resolution2 <= resolutionThreshold ? Long.MAX_VALUE : resolution2;
            return resolution1.compareTo(resolution2);
        }
    }

    /**
     * Sorts cameraDetails in place, so its order changes with each call. The sizes list must not
     * be empty, because get(0) would throw.
     */
    public Camera.Size getBestSize() {
        if (cameraType == CameraType.PREVIEW_CAMERA) {
            // sort by aspect ratio difference first (all within the threshold count as equal),
            // then as a tie breaker by resolution around the threshold
            Collections.sort(cameraDetails, new ChainedComparator(new AspectRatioThresholdComparator(),
                    new ResolutionThresholdComparator()));
        } else {
            // sort by smallest aspect ratio difference first,
            // then as a tie breaker by highest resolution
            Collections.sort(cameraDetails, new ChainedComparator(new AspectRatioComparator(),
                    new ResolutionDescComparator()));
        }
        return cameraDetails.get(0).getSize();
    }
}
