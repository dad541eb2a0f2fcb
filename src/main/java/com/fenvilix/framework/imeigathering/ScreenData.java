package com.fenvilix.framework.imeigathering;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenData {
    public int height;
    public int width;

    /**
     * Uses the real display size, which includes the system bars. With addPixelIfOdd, odd sides
     * round up to even: 1081 x 2341 becomes 1082 x 2342.
     */
    public ScreenData(Activity activity, boolean addPixelIfOdd) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        display.getRealSize(size);

        width = size.x;
        height = size.y;

        if (addPixelIfOdd) {
            if (width % 2 != 0) {
                width++;
            }
            if (height % 2 != 0) {
                height++;
            }
        }
    }

    public int getScreenHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

}
