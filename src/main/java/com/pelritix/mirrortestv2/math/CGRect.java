/*
 * Axis-aligned rectangle with a double origin and an int size, used for strict point containment
 * tests.
 */
package com.pelritix.mirrortestv2.math;

public class CGRect {
    private CGPoint origin;
    private int width;
    private int height;

    public CGRect(double x, double y, int w, int h) {
        this.origin = new CGPoint(x, y);
        this.width = w;
        this.height = h;

    }

    /**
     * Bounds are exclusive on every side: with origin (0,0) and width 10, both x = 0 and x = 10
     * are outside, so points on the border never count.
     */
    public boolean isContains(CGPoint point) {
        boolean widthContains = point.x > origin.x && point.x < (origin.x + width);
        boolean heightContains = point.y > origin.y && point.y < (origin.y + height);

        return widthContains && heightContains;
    }

    public CGPoint getOrigin() {
        return origin;
    }

    public void setOrigin(CGPoint origin) {
        this.origin = origin;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
