package com.pelritix.testlogic.dualvideo;

/**
 * How a CameraProvider picks its preview size: the size given in CameraInfo, the smallest size
 * the camera offers, or the largest that fits the display.
 */
public enum CameraReqType {
    GENERAL_CAMERA_SIZE,
    REQ_MIN_SIZE,
    REQ_MAX_SIZE
}
