package com.pelritix.testlogic.dualvideo;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Utility class for manipulating images.
 **/
public final class FlowImageUtils {

    /**
     * 2^18 - 1. Channels hold 8-bit values scaled by 1024, e.g. 255 * 1024 = 261120 fits.
     */
    static final public int kMaxChannelValue = 262143;

    private FlowImageUtils() {}

    /**
     * yuvBytes needs at least planes.length entries. A reused array must match the buffer's
     * remaining bytes, because get fills the whole array and throws if fewer remain.
     */
    static public void fillBytes( final Image.Plane[] planes, final byte[][] yuvBytes)
    {
        // Because of the variable row stride it's not possible to know in
        // advance the actual necessary dimensions of the yuv planes.
        for ( int i = 0; i < planes.length; ++i)
        {
            final ByteBuffer buffer = planes[i].getBuffer();

            if ( yuvBytes[i] == null )
                yuvBytes[i] = new byte[buffer.capacity()];

            buffer.get( yuvBytes[i]);
        }
    }

    static public void convertYUV420ToARGB8888(
            byte[] yData,
            byte[] uData,
            byte[] vData,
            int width,
            int height,
            int yRowStride,
            int uvRowStride,
            int uvPixelStride,
            int[] out)
    {
        // out must hold width * height entries; it is filled row by row.
        int i = 0;

        for ( int y = 0; y < height; ++y)
        {
            final int yBase = y * yRowStride;
            // Chroma is subsampled 2x2, so pixel (5,3) reads chroma row 1, column 2 *
            // uvPixelStride.
            final int uv_y = ( y >> 1) * uvRowStride;

            for ( int x = 0; x < width; ++x)
            {
                final int uv_x = ( x >> 1) * uvPixelStride;

                out[i++] = YUV2RGB(
                        yData[yBase + x] & 0xFF,
                        uData[uv_y + uv_x] & 0xFF,
                        vData[uv_y + uv_x] & 0xFF);
            }
        }
    }

    static public int YUV2RGB(
            int y,
            int u,
            int v)
    {
        // Adjust and check YUV values
        y = (y - 16) < 0 ? 0 : (y - 16);
        u -= 128;
        v -= 128;

        // Fixed-point conversion with coefficients scaled by 1024
        // (1.164, 1.596, 0.813, 0.391, 2.018).
        int y1192 = 1192 * y;
        int r = ( y1192 + 1634 * v);
        int g = ( y1192 - 833 * v - 400 * u);
        int b = ( y1192 + 2066 * u);

        // Clipping RGB values to be inside boundaries [ 0 , kMaxChannelValue ]
        r = r > kMaxChannelValue ? kMaxChannelValue : ( r < 0 ? 0 : r);
        g = g > kMaxChannelValue ? kMaxChannelValue : ( g < 0 ? 0 : g);
        b = b > kMaxChannelValue ? kMaxChannelValue : ( b < 0 ? 0 : b);

        // Drops the 10 fractional bits and places each 8-bit channel with opaque alpha. E.g.
        // y=235, u=v=128 gives 1192 * 219 = 261048, so each channel is 254.
        return 0xff000000 | (( r << 6) & 0xff0000) | (( g >> 2) & 0xff00) | (( b >> 10) & 0xff);
    }
}
