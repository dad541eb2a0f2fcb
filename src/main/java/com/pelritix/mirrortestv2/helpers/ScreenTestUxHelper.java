package com.pelritix.mirrortestv2.helpers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

/**
 * Collection of UX-related helper utilities used during the screen test.
 * Provides methods to adjust screen brightness, play feedback tones,
 * vibrate, and toggle the system UI in immersive mode.
 */
public class ScreenTestUxHelper {

    /**
     * Window brightness override: 0 to 1, or negative to follow the system. Applied on the UI
     * thread; a null activity is ignored.
     */
    public static void adjustScreenBrightness(final Activity activity, final float brightness) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            activity.getWindow().setAttributes(layoutParams);
        });
    }

    /**
     * Returns the window override rather than the system level. It is -1 when none is set. No null
     * check.
     */
    public static float getCurrentScreenBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Re-applies the current attributes unchanged. screenBrightness keeps its last value.
     */
    public static void restoreScreenBrightness(final Activity activity) {
        activity.runOnUiThread(() -> {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            activity.getWindow().setAttributes(layoutParams);
        });
    }

    public static void playBeep() {
        // Volume 50 of 100 on the alarm stream. A new generator is created and released on every
        // call.
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
        int beep = 93;
        int duration = 50;
        toneGen.startTone(beep, duration);
        new Handler(Looper.getMainLooper()).postDelayed(toneGen::release, duration);
    }

    /**
     * Vibrates the device for the specified duration.
     *
     * @param activity  the current activity used to obtain the vibrator service
     * @param duration  vibration duration in milliseconds
     */
    public static void vibrate(final Activity activity, final int duration) {
        // Needs the VIBRATE permission. Does nothing when the service is absent.
        Vibrator vibe = ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        if(vibe != null) {
            vibe.vibrate(duration);
        }
    }

    /**
     * Hides the system navigation and status bar for an immersive full-screen experience.
     *
     * @param activity the activity whose system UI should be hidden
     */
    public static void hideSystemUI(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Non-sticky immersive mode: after a user swipe the bars stay visible until the flags
            // are applied again.
            int flags =View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        });
    }


    /**
     * Applies the same flags as hideSystemUI.
     */
    public static void fullScreenMode(final Activity activity) {
        if(activity == null) return;

        activity.runOnUiThread(() -> {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int flags =View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN      // Hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        });
    }

    /**
     * Restores the system UI from immersive mode back to the default visible state.
     *
     * @param activity the activity whose system UI should be restored
     */
    public static void showSystemUI(final Activity activity) {
        if(activity == null) return;

        activity.runOnUiThread(() -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 0 clears every system UI visibility flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        });
    }
}
