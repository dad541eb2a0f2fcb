package com.pelritix.testlogic.dualcamera

/*
 * States a ManagedCamera goes through, reported by ManagedCameraStatus.cameraStateChanged and read
 * through ManagedCamera.cameraState.
 */

/** Closed, or opened without a running preview. */
const val CAMERASTATE_IDLE = 0

/** The preview is running; lockFocus may be called. */
const val CAMERASTATE_PREVIEW = 1

/** Focus lock (and exposure metering) for a picture is under way. */
const val CAMERASTATE_WAITING_LOCK = 2

/** The still picture is being captured. */
const val CAMERASTATE_CAPTURING = 3

/** The picture has been written to its file. */
const val CAMERASTATE_PICTURE_SAVE = 4
