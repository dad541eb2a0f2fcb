/*
 * Reports fiducial detection outcomes: not found, found for a frame without device coordinates,
 * found with a device location, or found with corrected target image coordinates.
 */
package com.fenvilix.healthchecker.session.callbacks;

import georegression.struct.point.Point2D_F32;

public interface FiducialInterface {

    void fiducialFoundButNotDeviceCoordinates(long longFrameNumber);

    void fiducialHasDeviceLocation(Point2D_F32[] imageCoordinates, Point2D_F32 deviceCoordinates);

    void fiducialHasTarget(Point2D_F32[] imageCoordinates, Point2D_F32 correctedImageCoordinates);

    void fiducialNotFound();
}
