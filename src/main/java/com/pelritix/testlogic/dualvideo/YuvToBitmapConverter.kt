package com.pelritix.testlogic.dualvideo

import android.graphics.Bitmap
import android.media.Image
import android.util.Size

/**
 * Turns YUV_420_888 camera frames into ARGB bitmaps of a requested size, reusing its buffers from
 * frame to frame.
 */
class YuvToBitmapConverter {
    private val yuvBytes = arrayOfNulls<ByteArray>(3)
    private var rgbBytes: IntArray? = null
    private var frameBitmap: Bitmap? = null

    /**
     * Converts the frame and scales it to the given size when the frame has another size. The
     * frame itself is left open for the caller to close.
     */
    fun extractBitmap(image: Image, size: Size): Bitmap {
        val width = image.width
        val height = image.height
        val planes = image.planes
        // Buffer capacities can differ between frames of another size, so they are made anew.
        for (i in planes.indices) {
            if (yuvBytes[i]?.size != planes[i].buffer.capacity()) {
                yuvBytes[i] = null
            }
        }
        FlowImageUtils.fillBytes(planes, yuvBytes)
        var rgb = rgbBytes
        if (rgb == null || rgb.size != width * height) {
            rgb = IntArray(width * height)
            rgbBytes = rgb
        }
        FlowImageUtils.convertYUV420ToARGB8888(
            yuvBytes[0], yuvBytes[1], yuvBytes[2],
            width, height,
            planes[0].rowStride, planes[1].rowStride, planes[1].pixelStride,
            rgb
        )
        var bitmap = frameBitmap
        if (bitmap == null || bitmap.width != width || bitmap.height != height) {
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            frameBitmap = bitmap
        }
        bitmap!!.setPixels(rgb, 0, width, 0, 0, width, height)
        return if (size.width == width && size.height == height) {
            bitmap
        } else {
            Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
        }
    }

    /** Frees the buffers and the reused bitmap. */
    fun destroy() {
        yuvBytes.fill(null)
        rgbBytes = null
        frameBitmap?.recycle()
        frameBitmap = null
    }
}
