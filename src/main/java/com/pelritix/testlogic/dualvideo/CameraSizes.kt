package com.pelritix.testlogic.dualvideo

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.Display

/*
 * Standard sizes and the preview size choice of the dual video test's CameraProvider.
 */

/** VGA, 640 x 480. */
val SIZE_VGA = SmartSize(640, 480)

/** Full HD, the largest preview size that is ever chosen. */
val SIZE_1080P = SmartSize(1920, 1080)

/**
 * The smallest output size the camera offers for the target class (e.g. SurfaceHolder), by
 * pixel count.
 */
fun <T> getMinPreviewOutputSize(
    characteristics: CameraCharacteristics,
    targetClass: Class<T>
): Size {
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    return config.getOutputSizes(targetClass)
        .minByOrNull { it.width.toLong() * it.height }!!
}

/**
 * The largest output size for the target class that fits both the display and 1080p, long side
 * against long side. For a 2400 x 1080 display that is at most 1920 x 1080.
 */
fun <T> getMaxPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>
): Size {
    val screenSize = getDisplaySmartSize(display)
    val hdScreen = screenSize.long >= SIZE_1080P.long || screenSize.short >= SIZE_1080P.short
    val maxSize = if (hdScreen) SIZE_1080P else screenSize
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    val validSizes = config.getOutputSizes(targetClass)
        .sortedWith(compareBy { it.height.toLong() * it.width })
        .map { SmartSize(it.width, it.height) }
        .reversed()
    return validSizes.first { it.long <= maxSize.long && it.short <= maxSize.short }.size
}

private fun getDisplaySmartSize(display: Display): SmartSize {
    val mode = display.mode
    return SmartSize(mode.physicalWidth, mode.physicalHeight)
}
