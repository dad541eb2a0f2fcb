/*
 * Mutable double point with helpers that convert between pixel coordinates and coordinates
 * normalized by a width and height. normalizePoints first validates its input with isDataSafe and
 * throws on any zero dimension or zero coordinate. It then divides each coordinate by w or h.
 * unnormalizePoints multiplies back without any validation. Diagnostics are forwarded to
 * ScreenDamageTestActivity.log with a "CGPoint:" prefix.
 */
package com.pelritix.mirrortestv2.math;

import android.graphics.Point;
import android.graphics.PointF;

import com.pelritix.testlogic.ui.ScreenDamageTestActivity;

import java.math.BigDecimal;
import java.math.MathContext;

public class CGPoint {
    public double x;
    public double y;

    public CGPoint(double x0, double y0) {
        x = x0;
        y = y0;
    }

    public static CGPoint convertTo(PointF point) {
        return new CGPoint(point.x, point.y);
    }

    public String toString() {
        // Formats with two decimals in the default locale, for example {x: 1.50 y: 2.00 }.
        String xx = String.format("%.2f", x);
        String yy = String.format("%.2f", y);

        return "{" + "x: " + xx + " y: " + yy + " }";
    }

    public static CGPoint[] unnormalizePoints(CGPoint points[], int w, int h, boolean convertXY) {
        CGPoint result[] = new CGPoint[points.length];
        for (int i = 0; i < result.length; i++) {
            // With convertXY false the points are copied unchanged and w and h are ignored.
            if (convertXY) {
                result[i] = new CGPoint(points[i].x * w, points[i].y * h);
            } else {
                result[i] = new CGPoint(points[i].x, points[i].y);
            }
        }
        return result;
    }

    public static CGPoint[] unnormalizePoints(Point points[], int w, int h) {
        CGPoint result[] = new CGPoint[points.length];
        for (int i = 0; i < result.length; i++) {
            // x * w and y * h are computed in int arithmetic before being widened to double.
            result[i] = new CGPoint(points[i].x * w, points[i].y * h);
        }
        return result;
    }

    public static CGPoint[] normalizePoints(Point points[], int w, int h, boolean convertXY) {
        CGPoint result[] = new CGPoint[points.length];

        for (int i = 0; i < points.length; i++) {
            result[i] = new CGPoint(points[i].x, points[i].y);
        }
        return normalizePoints(result, w, h, convertXY);
    }

    private static void log(String msg) {
        ScreenDamageTestActivity.log("CGPoint" + ":" + msg);
    }

    /**
     * Rejects zero width or height and any point whose x or y is exactly 0. A point lying on an
     * axis, such as (0, 5), therefore fails even though dividing it would be defined.
     */
    private static boolean isDataSafe(CGPoint points[], int w, int h) {
        if (w == 0) {
            log("width is 0 " + w);
            return false;
        }
        if (h == 0) {
            log("height is 0 " + h);
            return false;
        }

        for (int i = 0; i < points.length; i++) {
            if (points[i].x == 0) {
                log("x is 0 " + points[i].x);
                return false;
            }
            if (points[i].y == 0) {
                log("y is 0 " + points[i].y);
                return false;
            }

        }

        return true;
    }

    public static CGPoint[] normalizePoints(CGPoint points[], int w, int h, boolean convertXY) {
        // The check runs even when convertXY is false, so a plain copy still throws on zero input.
        boolean isNormal = isDataSafe(points, w, h);
        if (!isNormal) {
            throw new RuntimeException("CGPoint data is NOT safe");
        }

        CGPoint result[] = new CGPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            if (convertXY) {
                // Uses BigDecimal division at DECIMAL128 precision before converting back, so
                // (540, 1170) on 1080x2340 gives (0.5, 0.5).
                BigDecimal x = new BigDecimal(points[i].x).divide(new BigDecimal(w), MathContext.DECIMAL128);
                BigDecimal y = new BigDecimal(points[i].y).divide(new BigDecimal(h), MathContext.DECIMAL128);

                result[i] = new CGPoint(x.doubleValue(), y.doubleValue());
            } else {
                result[i] = new CGPoint(points[i].x, points[i].y);
            }
        }
        return result;
    }

    public double getDistance(CGPoint targetPoint) {
        return Math.sqrt(Math.pow((targetPoint.x - x), 2) + Math.pow((targetPoint.y - y), 2));

    }


    /**
     * Exact comparison, so only a point at precisely (0,0) counts.
     */
    public static boolean isZero(CGPoint point) {
        return point.x == 0 && point.y == 0;
    }

   }
