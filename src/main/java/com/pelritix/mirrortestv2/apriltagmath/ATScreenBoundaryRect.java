/*
 * Holds the four corners of a detected AprilTag as points normalised to the screen size, plus the
 * user action chosen for that detection. The constructor converts and normalises the corners once;
 * every geometry getter then works from those normalised points, except getArea, which uses the
 * tag's own width and height.
 */
package com.pelritix.mirrortestv2.apriltagmath;

import android.graphics.RectF;

import apriltag.AprilTagData;

import com.pelritix.mirrortestv2.math.CGPoint;

public class ATScreenBoundaryRect {

    private AprilTagData aprilTagData;
    private ScreenData screenData;

    /**
     * Stays ACTION_NA until ATProcessor.refresh sets it.
     */
    private int userActionRequired = ATProcessor.ACTION_NA;

    private CGPoint topLeft;
    private CGPoint topRight;
    private CGPoint bottomLeft;
    private CGPoint bottomRight;

    public ATScreenBoundaryRect(AprilTagData aprilTagData, ScreenData screenData) {
        this.aprilTagData = aprilTagData;
        this.screenData = screenData;

        this.topLeft = CGPoint.convertTo(aprilTagData.getTopLeft());
        this.topRight = CGPoint.convertTo(aprilTagData.getTopRight());
        this.bottomLeft = CGPoint.convertTo(aprilTagData.getBottomLeft());
        this.bottomRight = CGPoint.convertTo(aprilTagData.getBottomRight());

        // points are passed in the order topLeft, topRight, bottomRight, bottomLeft
        CGPoint[] normalizedPoints = CGPoint.normalizePoints(this.getPoints(), screenData.getScreenWidth(), screenData.getScreenHeight(), true);

        // normalizePoints is given getPoints order, so index 2 is bottom-right and index 3 is
        // bottom-left, hence the swapped indices below.
        this.topLeft     = normalizedPoints[0];
        this.topRight    = normalizedPoints[1];
        this.bottomLeft  = normalizedPoints[3];
        this.bottomRight = normalizedPoints[2];

    }

    public AprilTagData getAprilTagData() {return aprilTagData;}

    public CGPoint[] getPoints() {
        return new CGPoint[] {
                this.topLeft, this.topRight, this.bottomRight, this.bottomLeft
        };
    }

    public CGPoint getTopLeft() {return this.topLeft;}
    public CGPoint getTopRight() {return this.topRight;}
    public CGPoint getBottomLeft() {return this.bottomLeft;}
    public CGPoint getBottomRight() {return this.bottomRight;}

    public int getScreenWidth() {return this.screenData.getScreenWidth();}
    public int getScreenHeight() {return this.screenData.getScreenHeight();}

    public void setUserActionRequired(int action) {
        this.userActionRequired = action;
    }


    public int getUserActionRequired() {
        return this.userActionRequired;
    }
    

    public CGPoint getCenter() {
        // Mean of the four corners; for corners (0,0), (4,0), (0,2), (4,2) the center is (2,1).
        double centerX = (this.topLeft.x + this.topRight.x + this.bottomLeft.x + this.bottomRight.x) / 4;
        double centerY = (this.topLeft.y + this.topRight.y + this.bottomLeft.y + this.bottomRight.y) / 4;

        return new CGPoint(centerX, centerY);
    }

    // scales the pixel's distance from the center by the multiplier
    public CGPoint getDilate(CGPoint pixel, CGPoint center, float multiplier){

        // Example: center (2,1), pixel (4,2), multiplier 2 gives (6,3); a multiplier of 1 returns
        // the pixel unchanged and 0 returns the center.
        double pointX = center.x + (pixel.x - center.x) * multiplier;
        double pointY = center.y + multiplier * (pixel.y - center.y);

        return new CGPoint(pointX, pointY);

    }

    public double getArea() {
        // Taken from the tag data rather than from the normalised corners.
        return aprilTagData.getWidth() * aprilTagData.getHeight();
    }

    public String toString() {
        return "ScreenBoundaryRect" +
                " topLeft="     + this.topLeft.toString() +
                " topRight="    + this.topRight.toString() +
                " bottomLeft="  + this.bottomLeft +
                " bottomRight=" + this.bottomRight.toString() +
                " area="        + this.getArea();
    }

    public RectF getBoundingBox() {

        // Built from top-left and bottom-right only; the other two corners do not affect the box.
        RectF boundingBox = new RectF();
        boundingBox.top = (float)this.getTopLeft().y;
        boundingBox.left = (float)this.getTopLeft().x;
        boundingBox.bottom = (float)this.getBottomRight().y;
        boundingBox.right = (float)this.getBottomRight().x;

        return boundingBox;
    }

    public double getBoundingBoxWidth() {
        return this.getTopRight().x - this.getTopLeft().x;
    }

    public double getBoundingBoxHeight() {
        // Top-left y minus bottom-left y, e.g. 0.8 - 0.2 = 0.6; the sign depends on which way y
        // grows in the normalised points.
        return this.getTopLeft().y - this.getBottomLeft().y;
    }

}
