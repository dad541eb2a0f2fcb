package com.pelritix.mirrortestv2.apriltagmath;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ScreenData {

    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    private int previewWidth;
    private int previewHeight;

    // a screen wider than it is tall is treated as a tablet
    public boolean isTablet() {
        return this.getScreenWidth() > this.getScreenHeight();
    }

    private double widthRatio;
    private double heightRatio;

    private int aprilTagOnScreenWidth;
    private int aprilTagOnScreenHeight;

    /**
     * getRealSize gives the full display size in pixels, including system bars.
     */
    public ScreenData(Activity  activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        Point p = new Point();
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        display.getRealSize(p);
        this.screenWidth = p.x;
        this.screenHeight = p.y;

        // height ratio is based on the full screen height; width ratio is always 1
        this.widthRatio = 1;
        BigDecimal heightBD = new BigDecimal(this.screenHeight);
        BigDecimal widthBD  = new BigDecimal(this.screenWidth);

        // Rounded to 4 decimals, half up. For example, 2400x1080 gives 2.2222. A width of 0 makes
        // BigDecimal.divide throw ArithmeticException.
        this.heightRatio = heightBD.divide(widthBD, 4, RoundingMode.HALF_UP).doubleValue();

    }

    public void setAprilTagOnScreenSize(int width, int height) {
        this.aprilTagOnScreenWidth = width;
        this.aprilTagOnScreenHeight = height;
    }

    public DisplayMetrics getDisplayMetrics(){
        return this.displayMetrics;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    // preview size must be set first, after camera setup completes
    public int getPreviewWidth() {return this.previewWidth;}
    public int getPreviewHeight() {return this.previewHeight;}




    /**
     * A screen of 2400x1080 (2,592,000 px) with a 1280x720 preview (921,600 px) gives 2.8125, so
     * this returns true.
     */
    public boolean poorQualityCameraVsScreen() {
        double rate =  this.getCameraPreviewVsScreenRatio();
        return  rate < 3;
    }


    /**
     * @return A value of less than 1 indicates that the screen is smaller than the camera preview.
     *               A value greater than indicates that the screen is larger than the camera preview.
     *               The bigger the difference, the greater the distortion of the camera image.
     */
    public double getCameraPreviewVsScreenRatio() {
        // If the preview size was never set, the divisor is 0.0. The result is then Infinity, or
        // NaN if the screen size is also 0, and poorQualityCameraVsScreen returns false.
        return this.getScreenResolution() / this.getPreviewResolution();
    }

    public double getScreenResolution() { return this.screenWidth * this.screenHeight; }
    public double getPreviewResolution() { return this.previewHeight * this.previewWidth;}

    public double getArea() {return getScreenWidth() * getScreenHeight();}
    public int getScreenWidth() {return screenWidth;}
    public int getScreenHeight() {return screenHeight;}

    public double getWidthRatio() {return this.widthRatio;}
    public double getHeightRatio() {return this.heightRatio;}

    public double getHeightRatioRemainder() {
        if(this.isTablet()) {
            // tablets have no remainder
            return 0;
        } else {
            // This branch runs for devices that are not tablets. The result is negative below a
            // 2:1 ratio; for example, 1920x1080 gives 1.7778 - 2 = -0.2222.
            return this.getHeightRatio() - 2;
        }
    }

    public int getAprilTagOnScreenWidth() {
        return this.aprilTagOnScreenWidth;
    }
    public int getAprilTagOnScreenHeight() {
        return this.aprilTagOnScreenHeight;
    }

}
