package com.fenvilix.healthchecker.session.mirrortest;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Brightness and immersive-mode helpers of the screen tests: the SDK's
 * {@link com.pelritix.mirrortestv2.helpers.ScreenTestUxHelper}, except that restoring the
 * brightness hands it back to the system setting.
 */
public class ScreenTestUxHelper extends com.pelritix.mirrortestv2.helpers.ScreenTestUxHelper {

    /**
     * Drops the window's brightness override set by adjustScreenBrightness, so the screen follows
     * the system brightness again. A null activity is ignored.
     */
    public static void restoreScreenBrightness(final Activity activity) {
        adjustScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }
}
