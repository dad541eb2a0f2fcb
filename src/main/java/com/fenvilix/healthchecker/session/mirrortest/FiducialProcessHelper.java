/*
 * Shrinks or rotates camera frames held as a full-size luma plane followed by interleaved chroma
 * byte pairs, and turns a bitmap of a detected card into a masked, cropped or edge-drawn image.
 * The static frame helpers share no state. The instance methods act on three flags that the
 * chained setters set, and cropBitmapToDevice applies them in a fixed order: mask, then crop, then
 * edge detection, each step working on the output of the one before. With all flags false it
 * returns a mutable ARGB_8888 copy of the input.
 */
package com.fenvilix.healthchecker.session.mirrortest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import boofcv.alg.feature.detect.edge.CannyEdge;
import boofcv.alg.feature.detect.edge.EdgeContour;
import boofcv.alg.feature.detect.edge.EdgeSegment;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.factory.feature.detect.edge.FactoryEdgeDetectors;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayU8;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_I32;

import java.util.List;

public class FiducialProcessHelper {

    /**
     * All three default to false, so each processing step in cropBitmapToDevice must be switched
     * on through its setter.
     */
    private boolean mask = false;
    private boolean crop = false;
    private boolean performCanny = false;

    /**
     * Keeps every second row and column of luma and every second chroma pair of every second
     * chroma row. For 640x480 the output is 320*240*3/2 = 115200 bytes: 76800 luma plus 120 rows
     * of 160 pairs. If the input is shorter than expected, the exception ends copying and the rest
     * of the output stays zero.
     */
    public static byte[] halfYUV420(byte[] yuv, int imageWidth, int imageHeight) {
        // Cut size by 4
        byte[] yuv2 = new byte[imageWidth/2 * imageHeight/2 * 3 / 2];

        int i = 0;
        int count = 0;
        try {
            for (int j = 0; j < imageHeight; j = j + 2) {
                for (int k = 0; k < imageWidth; k = k + 2) {
                    yuv2[count] = yuv[j * imageWidth + k];
                    count++;
                }
            }
            // The chroma plane begins right after the full-size luma plane. Stepping k by 4 and
            // copying k and k+1 keeps each V/U pair together.
            i = imageWidth * imageHeight;
            for (int j = 0; j < imageHeight / 2; j = j + 2) {
                for (int k = 0; k < imageWidth; k = k + 4) {
                    yuv2[count] = yuv[i + j * imageWidth + k]; //v
                    yuv2[count + 1] = yuv[i + j * imageWidth + k + 1]; //u
                    count = count + 2;
                }
            }
        } catch ( IndexOutOfBoundsException e) {
        }

        return yuv2;
    }

    /**
     * Same layout as halfYUV420 with a step of 4. For 640x480 the output is 160*120*3/2 = 28800
     * bytes: 19200 luma plus 60 chroma rows of 80 pairs.
     */
    public static byte[] quarterYUV420(byte[] yuv, int imageWidth, int imageHeight) {
        // Cut each dimension by 4
        byte[] yuv2 = new byte[imageWidth/4 * imageHeight/4 * 3 / 2];

        int i = 0;
        int count = 0;
        try {
            for (int j = 0; j < imageHeight; j = j+4) {
                for (int k = 0; k < imageWidth; k = k+4) {
                    yuv2[count] = yuv[j * imageWidth + k];
                    count++;
                }
            }

            i = imageWidth * imageHeight;
            for (int j = 0; j < imageHeight / 2; j = j + 4) {
                for (int k = 0; k < imageWidth; k = k + 8) {
                    yuv2[count] = yuv[i + j * imageWidth + k]; //v
                    yuv2[count+1] = yuv[i + j * imageWidth + k + 1]; //u
                    count = count + 2;
                }
            }
        } catch ( IndexOutOfBoundsException e) {
        }

        return yuv2;
    }

    /**
     * Reverses the luma bytes, then reverses the chroma plane pair by pair. Reading i - 1 before i
     * keeps the V/U order inside each pair, which a plain byte reversal would swap.
     */
    public static byte[] rotateYUV420Degree180(byte[] yuv, int imageWidth, int imageHeight) {
        byte[] yuv2 = new byte[imageWidth * imageHeight * 3 / 2];

        int i = 0;
        int count = 0;
        try {
            i = imageWidth * imageHeight - 1;
            while (i >= 0) {
                yuv2[count] = yuv[i];
                count++;
                i--;
            }

            i = imageWidth * imageHeight * 3 / 2 - 1;
            while (i >= imageWidth * imageHeight) {
                yuv2[count++] = yuv[i - 1];
                yuv2[count++] = yuv[i];
                i -= 2;
            }
        } catch ( IndexOutOfBoundsException e) {
        }

        return yuv2;
    }

    /**
     * Each setter returns this so that the calls can be chained before cropBitmapToDevice.
     */
    public FiducialProcessHelper cropping(boolean value) {
        crop = value;
        return this;
    }

    public FiducialProcessHelper masking(boolean value) {
        mask = value;
        return this;
    }

    public FiducialProcessHelper performCanny(boolean value) {
        performCanny = value;
        return this;
    }

    /**
     * corners must hold exactly four points, given in order around the card. More than four makes
     * arraycopy throw, and fewer leaves null entries that the clamping loop dereferences. center
     * is used only when edge detection is on.
     */
    public Bitmap cropBitmapToDevice(Bitmap bitmap, Point2D_F32[] corners, Point2D_F32 center) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        //Grab all the corners of the card into constant array of size 4
        Point2D_F32[] cornerPoints = new Point2D_F32[4];
        // arraycopy copies references, so clamping negative coordinates to 0 below also changes
        // the caller's point objects.
        System.arraycopy(corners, 0,  cornerPoints, 0, corners.length);

        for(int i = 0; i < 4; i++) {
            Log.d("PIXEL", "pixel " + i + ", " + cornerPoints[i].x +" : " + cornerPoints[i].y);
            cornerPoints[i].x = Math.max(0, cornerPoints[i].x);
            cornerPoints[i].y = Math.max(0, cornerPoints[i].y);
        }

        // Each edge joins consecutive corners (3-0, 0-1, 1-2, 2-3) as y = m*x + b. negMask holds
        // the line's y at column h minus the pixel's v.
        if(mask) {
            //Compute all the slopes and y-intercepts of boundary lines to properly remove pixels out of boundary
            double[] negMask = new double[4];
            double m30 = (cornerPoints[3].y - cornerPoints[0].y)/(cornerPoints[3].x - cornerPoints[0].x);
            double m01 = (cornerPoints[0].y - cornerPoints[1].y)/(cornerPoints[0].x - cornerPoints[1].x);
            double b30 = cornerPoints[0].y - m30 * cornerPoints[0].x;
            double m12 = (cornerPoints[1].y - cornerPoints[2].y)/(cornerPoints[1].x - cornerPoints[2].x);
            double b01 = cornerPoints[1].y - m01 * cornerPoints[1].x;
            double b12 = cornerPoints[2].y - m12 * cornerPoints[2].x;
            double m23 = (cornerPoints[2].y - cornerPoints[3].y)/(cornerPoints[2].x - cornerPoints[3].x);
            double b23 = cornerPoints[3].y - m23 * cornerPoints[3].x;

            // A pixel turns transparent when it lies on the side of any edge picked by the sign of
            // that edge's x change. An edge with equal x values gets an infinite slope, and
            // neither comparison holds, so it masks nothing. For example, with corners
            // (0,0),(10,0),(10,10),(0,10) only edge 2-3 clears anything, namely pixels with v >
            // 10. Every pixel is visited once.
            for(int h = 0; h < result.getWidth(); h++) {
                for(int v = 0; v < result.getHeight(); v++) {
                    negMask[0] = m30 * h - v + b30;
                    negMask[1] = m01 * h - v + b01;
                    negMask[2] = m12 * h - v + b12;
                    negMask[3] = m23 * h - v + b23;

                    //Comparing the slopes to remove pixels outside of boundary
                    if(((cornerPoints[3].x < cornerPoints[0].x) && (negMask[0] > 0))
                            || ((cornerPoints[3].x > cornerPoints[0].x) && (negMask[0] < 0))) {
                        result.setPixel(h, v, Color.TRANSPARENT);
                    }
                    else if(((cornerPoints[0].x < cornerPoints[1].x) && (negMask[1] > 0))
                            || ((cornerPoints[0].x > cornerPoints[1].x) && (negMask[1] < 0))) {
                        result.setPixel(h, v, Color.TRANSPARENT);
                    }
                    else if(((cornerPoints[1].x < cornerPoints[2].x) && (negMask[2] > 0))
                            || ((cornerPoints[1].x > cornerPoints[2].x) && (negMask[2] < 0))) {
                        result.setPixel(h, v, Color.TRANSPARENT);
                    }
                    else if(((cornerPoints[2].x < cornerPoints[3].x) && (negMask[3] > 0))
                            || ((cornerPoints[2].x > cornerPoints[3].x) && (negMask[3] < 0))) {
                        result.setPixel(h, v, Color.TRANSPARENT);
                    }
                }
            }
        }


        // rightEdge and bottomEdge start at 0, which works because the corners were already
        // clamped to be non-negative.
        if(crop) {
            //Find the boundary box for the corners
            float leftEdge = 0;
            float topEdge = 0;
            float rightEdge = 0;
            float bottomEdge = 0;
            for(int i = 0; i < 4; i++) {
                Point2D_F32 p = cornerPoints[i];
                if(i == 0)
                    leftEdge = p.x;
                else
                    leftEdge = Math.min(leftEdge,p.x);

                rightEdge = Math.max(rightEdge, p.x);

                if(i == 0)
                    topEdge = p.y;
                else
                    topEdge = Math.min(topEdge, p.y);

                bottomEdge = Math.max(bottomEdge, p.y);
            }


            //Crop out only the card boundary to save as bitmap
            Log.d("CROPVALUES", leftEdge + ", " + topEdge + ", " + rightEdge + ", " + bottomEdge);
            int x = Math.max(0, Math.min(result.getWidth() - 1, (int) leftEdge));
            int y = Math.max(0, Math.min(result.getHeight() - 1, (int) topEdge));

            int rawWidth = Math.max(0, Math.min(result.getWidth(), (int)rightEdge) - x);
            int rawHeight = Math.max(0, Math.min(result.getHeight(), (int)bottomEdge) - y);

            // The minimum of 1 keeps createBitmap from getting a zero size. Example: on a 100x50
            // bitmap with corner x from 90 to 130 and y from 10 to 40, the crop is x=90, y=10, 10
            // wide and 30 high.
            int cropWidth = Math.max(1, Math.min(result.getWidth() - x, rawWidth));
            int cropHeight = Math.max(1, Math.min(result.getHeight() - y, rawHeight));
            Log.d("ADJUSTEDVALUES", x + ", " + y + ", " + (x+cropWidth) + ", " + (y+cropHeight));

            result = Bitmap.createBitmap(result, x, y,
                    cropWidth,
                    cropHeight);
        }

        // The edge image replaces the photo entirely. contours are drawn onto a new blank bitmap
        // of the same size, so no original pixels remain in the output.
        if(performCanny) {
            //Perform Canny Edge detection to process the canny contour for further steps
            GrayU8 grayU8Image = new GrayU8(result.getWidth(), result.getHeight());
            ConvertBitmap.bitmapToGray(result, grayU8Image, null);
            CannyEdge<GrayU8, GrayS16> canny = FactoryEdgeDetectors.canny(2, true, true, GrayU8.class, GrayS16.class);
            canny.process(grayU8Image, 1.0f / 60, 0.05f, null);
            List<EdgeContour> contours = canny.getContours();
            result = Bitmap.createBitmap(result.getWidth(), result.getHeight(),Bitmap.Config.ARGB_8888);
            Point2D_I32 centerPixel = new Point2D_I32();
            centerPixel.set((int)center.x, (int)center.y);
            Log.d("CENTERPIXEL", centerPixel.x + ", " + centerPixel.y);
            int[] color = new int[contours.size()];
            for(int i = 0; i < contours.size(); i++) {
                color[i] = 0xFF00;
                EdgeContour ec = contours.get(i);
                for (EdgeSegment es : ec.segments) {
                    Log.d("SEGMENT", es.parent + "");

                        boolean nearCenter = false;
                        for(Point2D_I32 p : es.points) {
                            Log.d("POINT", p.toString());
                            Log.d("POINTDISTANCE", p.distance2(centerPixel) + "");

                            // The central box is 20% to 80% of each dimension, for example x in
                            // (40,160) and y in (20,80) on a 200x100 image. The distance to
                            // centerPixel is only logged and does not affect the choice.
                            if(p.x > (result.getWidth() * 0.2) && p.x < (result.getWidth() * 0.8) &&
                                    p.y > (result.getHeight() * 0.2) && p.y < (result.getHeight() * 0.8)) {
                                nearCenter = true;
                            }
                        }

                        // A contour gets the second color if any of its segments has more than two
                        // points and at least one of them inside the central box. A later segment
                        // never resets it.
                        if(nearCenter && es.points.size() > 2) {
                            color[i] = 0xFF0000;
                        }
                }
            }
            // color has one entry per contour, in the same order as contours.
            VisualizeImageData.drawEdgeContours(contours, color, result, null);
        }

        return result;
    }
}
