package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Measures how much of a scratch overlay has been cleared: cleared pixels are fully transparent.
 */
public class BitmapUtils {

    /**
     * Number of fully transparent pixels in the bitmap.
     */
    public static int getTransparentPixel(Context context, Bitmap bitmap) {
        int[] pixels = readPixels(bitmap);
        int count = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Share of fully transparent pixels, from 0 to 1; 0 for an empty bitmap.
     */
    public static float getTransparentPixelPercent(Bitmap bitmap) {
        int total = bitmap.getWidth() * bitmap.getHeight();
        if (total == 0) {
            return 0f;
        }
        return getTransparentPixel(null, bitmap) / (float) total;
    }

    private static int[] readPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
