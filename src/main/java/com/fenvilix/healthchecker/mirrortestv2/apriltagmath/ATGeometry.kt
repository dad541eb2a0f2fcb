/*
 * Derives camera pose readings (zoom, yaw, roll and pitch) and an in-frame status from the four
 * corners of a detected screen outline. determineScreenBounds builds the ATScreenBoundaryRect from
 * tag and screen data, and checkCameraPose passes that rect to each calculator and stores the
 * results on an ATProcessor. Roll and pitch compare the lengths of opposite sides, yaw uses the
 * slope of the top edge, and zoom compares areas. Only yaw keeps state between calls: each call
 * adds to the yawMean window, so its result depends on earlier frames given to the same instance.
 */
package com.fenvilix.healthchecker.mirrortestv2.apriltagmath

import apriltag.AprilTagData

import com.pelritix.mirrortestv2.apriltagmath.ATProcessor
import com.pelritix.mirrortestv2.apriltagmath.ATScreenBoundaryRect
import com.pelritix.mirrortestv2.apriltagmath.ScreenData
import com.pelritix.mirrortestv2.math.CGLine
import com.pelritix.mirrortestv2.math.CGRect
import com.pelritix.mirrortestv2.math.PoseValue
import com.pelritix.mirrortestv2.math.ZoomPoseValue
import com.fenvilix.healthchecker.mirrortestv2.math.PitchPoseValue
import com.fenvilix.healthchecker.mirrortestv2.math.RollPoseValue
import com.fenvilix.healthchecker.mirrortestv2.math.YawPoseValue

import java.math.BigDecimal

class ATGeometry() {
    val MAX_LIST_SIZE = com.pelritix.mirrortestv2.math.Variables.maxListSize()
    /**
     * Window of recent values, bounded by addToList.
     */
    var rollMean: MutableList<Double> = mutableListOf()
    var yawMean: MutableList<Double> = mutableListOf()


    /*
     * Zoom level of camera pose based on the size of the large rectangle.
     */
    fun calculateCameraZoom(
        screenRect: ATScreenBoundaryRect,
        screenData: ScreenData,
        zoomIn: Boolean,
    ): ZoomPoseValue {
        val screenArea = screenData.area
        val squareCapturedArea = screenRect.area
        // Outline area as a percent of the screen area, e.g. 25 against 100 gives 25 before the
        // zoom multiplier.
        val calculatedArea = (squareCapturedArea * 100) / screenArea
        val value = calculatedArea * com.pelritix.mirrortestv2.math.Variables.getZoomMultiplier()
        return ZoomPoseValue(value, zoomIn, screenData.heightRatioRemainder)
    }

    /**
     * Sliding window: once the list holds MAX_LIST_SIZE items, the oldest is dropped before the
     * new one is appended, e.g. with a limit of 3, [a, b, c] plus d becomes [b, c, d].
     */
    private fun addToList(mutList: MutableList<Double>, value: Double) {
        if (mutList.size >= MAX_LIST_SIZE) mutList.removeAt(0)
        mutList.add(value)
    }

    /*
    * Yaw from the slope of the top edge, averaged over the recent values
    * and mapped to the yaw range.
    */
    fun calculateCameraYaw(
        screenRect: ATScreenBoundaryRect,
    ): YawPoseValue {

        // The absolute value makes a tilt either way give the same positive reading.
        val degrees = Math.abs(CGLine(screenRect.topLeft, screenRect.topRight).slope * com.pelritix.mirrortestv2.math.Variables.getSlopeMultplier())

        addToList(yawMean, degrees)
        // The mean covers every value still in the window, so one odd frame is smoothed by its
        // neighbours.
        val set: Number = PoseValue.mapRange(com.pelritix.mirrortestv2.math.Variables.getYawMapRange(), yawMean.average())
        return YawPoseValue(set.toDouble())
    }

    fun calculateCameraRoll(screenRect: ATScreenBoundaryRect): RollPoseValue {

        val topSide = CGLine(screenRect.topLeft, screenRect.topRight)
        val bottomSide = CGLine(screenRect.bottomLeft, screenRect.bottomRight)

        // Strictly greater, so equal sides give false, with a value of 0.
        val directionIsRight = topSide.length > bottomSide.length
        var operatedLength =
            BigDecimal(topSide.length).subtract(BigDecimal(bottomSide.length))
        operatedLength = operatedLength.multiply(BigDecimal(com.pelritix.mirrortestv2.math.Variables.getRollMultplier()))
        operatedLength = operatedLength.abs()
        val value = operatedLength.toDouble() * com.pelritix.mirrortestv2.math.Variables.getRollMultplier()

        return RollPoseValue(value, directionIsRight)
    }

    fun isScreenInBounds(screenRect: ATScreenBoundaryRect): PoseValue.ScreenOutlineStatus {
        // Corners count as inside only if this CGRect built from (0.0, 0.0, 1, 1) contains them.
        val screenOutlineRect = CGRect(0.0, 0.0, 1, 1)
        val missingTopLeft = !screenOutlineRect.isContains(screenRect.topLeft)
        // Corners are checked in the order top left, top right, bottom left, bottom right, and the
        // first one outside returns clipped at once.
        if (missingTopLeft) {
            return PoseValue.ScreenOutlineStatus.clipped
        }
        val missingTopRight = !screenOutlineRect.isContains(screenRect.topRight)
        if (missingTopRight) {
            return PoseValue.ScreenOutlineStatus.clipped
        }
        val missingBottomLeft = !screenOutlineRect.isContains(screenRect.bottomLeft)
        if (missingBottomLeft) {
            return PoseValue.ScreenOutlineStatus.clipped
        }
        val missingBottomRight = !screenOutlineRect.isContains(screenRect.bottomRight)
        if (missingBottomRight) {
            return PoseValue.ScreenOutlineStatus.clipped
        }
        val found = !(missingTopLeft || missingTopRight || missingBottomLeft || missingBottomRight)
        return if (found) PoseValue.ScreenOutlineStatus.within else PoseValue.ScreenOutlineStatus.clipped
    }

    fun determineScreenBounds(aprilTagData: AprilTagData, screenData: ScreenData): ATScreenBoundaryRect {
        return ATScreenBoundaryRect(aprilTagData, screenData)
    }

    /**
     * Compares the length of the left side (bottom_left to top_left) with the length
     * of the right side (bottom_right to top_right) of the screen outline.
     * If the left side is longer, the direction is up; otherwise it is down.
     * The value is the scaled absolute difference of the two lengths.
     *
     * @param   screenRect  Screen outline to check.
     * @return  Returns the [PitchPoseValue]
     */
    fun calculateCameraPitch(screenRect: ATScreenBoundaryRect): PitchPoseValue {

        val bottomLeftToTopLeftDistance =
            CGLine(screenRect.bottomLeft, screenRect.topLeft)
        val bottomRightToTopRightDistance =
            CGLine(screenRect.bottomRight, screenRect.topRight)

        val directionIsUp = bottomLeftToTopLeftDistance.length > bottomRightToTopRightDistance.length

        var value =
            BigDecimal(bottomLeftToTopLeftDistance.length).subtract(BigDecimal(bottomRightToTopRightDistance.length))
        value = value.multiply(BigDecimal(com.pelritix.mirrortestv2.math.Variables.getRollMultplier()))
        value = value.abs()
        return PitchPoseValue(
            value.toDouble() * com.pelritix.mirrortestv2.math.Variables.getPitchMultiplier(),
            directionIsUp
        )
    }



    /**
     * The aprilTag parameter is not read here, and the rect is expected to come from
     * determineScreenBounds.
     */
    fun checkCameraPose(
        aprilTag: AprilTagData,
        screenRpsRect: ATScreenBoundaryRect,
        uiUpdate: ATProcessor,
        screenData: ScreenData,
        isZoomIn: Boolean
    ) {

        uiUpdate.pitch=calculateCameraPitch(screenRpsRect)
        uiUpdate.roll = calculateCameraRoll(screenRpsRect)
        // Each call here adds one entry to the yaw window.
        uiUpdate.yaw = calculateCameraYaw(screenRpsRect)
        uiUpdate.zoom = calculateCameraZoom(screenRpsRect, screenData, isZoomIn)
        uiUpdate.screenWithinView = isScreenInBounds(screenRpsRect)
    }
}
