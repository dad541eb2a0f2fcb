/*
 * Line segment between two CGPoints offering length, midpoint, slope, reversal, lengthening and
 * parallel shifting. Each derived line is a new CGLine rather than a change to this line's
 * coordinates.
 */
package com.pelritix.mirrortestv2.math;

import android.graphics.PointF;

public class CGLine {
    private CGPoint start;
    private CGPoint end;

    public CGLine() {
        this.start = new CGPoint(0, 0);
           this.end  = new CGPoint(0, 0);
    }

    public double getLength() {
        return Math.sqrt(
                (start.x - end.x) * (start.x - end.x) +
                        (start.y - end.y) * (start.y - end.y));
    }


    public CGPoint getCenter() {
        double midX = (start.x + end.x) / 2;
        double midY = (start.y + end.y) / 2;

        return new CGPoint(midX, midY);
    }

    public CGLine getReversed() {
        // The reversed line shares this line's point objects, so mutating points obtained through
        // getStart or getEnd affects both lines.
        return new CGLine(end, start);
    }

    /**
     * Stores the given points by reference, not as copies.
     */
    public CGLine(CGPoint start, CGPoint end) {
        this.start = start;
        this.end = end;
    }

    public CGLine(PointF start, PointF end) {
        this.start = new CGPoint(start.x, start.y);
        this.end = new CGPoint(end.x, end.y);
    }

    /**
     * Keeps the start and pushes the end outward by value times the segment's vector, so
     * (0,0)-(10,0) with 0.5 gives (0,0)-(15,0).
     */
    public CGLine extend(double value) {
        CGLine result = new CGLine();
        result.start.x = start.x;
        result.start.y = start.y;

        result.end.x = end.x + (end.x - start.x) * value;
        result.end.y = end.y + (end.y - start.y) * value;

        return result;
    }

    /**
     * Extends both ends by the same fraction by extending the line and its reversal, so
     * (0,0)-(10,0) with 0.5 gives (-5,0)-(15,0).
     */
    public CGLine extendEnd(double value) {
        CGLine result = new CGLine();
        CGLine result00 = extend(value);
        CGLine tempLine = getReversed();
        CGLine result01 = tempLine.extend(value);
        result.start = result01.end;
        result.end = result00.end;

        return result;
    }

    public double getSlope() {
        // A vertical line divides by zero in doubles, giving an infinite or NaN slope rather than
        // throwing.
        return (end.y - start.y) / (end.x - start.x);
    }

    /**
     * Shifts both points perpendicular by newLength along (dy, -dx)/length, so (0,0)-(10,0) with 2
     * gives (0,-2)-(10,-2). A zero-length line yields NaN coordinates.
     */
    public CGLine offset(double newLength) {
        double len = Math.sqrt((start.x - end.x) * (start.x - end.x) + (start.y - end.y) * (start.y - end.y));

        CGPoint newStart = new CGPoint(start.x + (newLength * (end.y - start.y) / len), start.y + (newLength * (start.x - end.x) / len));
        CGPoint newEnd = new CGPoint(end.x + (newLength * (end.y - start.y) / len), end.y + (newLength * (start.x - end.x) / len));

        return new CGLine(newStart, newEnd);
    }

    public CGPoint getStart() {
        return start;
    }

    public CGPoint getEnd() {
        return end;
    }
}
