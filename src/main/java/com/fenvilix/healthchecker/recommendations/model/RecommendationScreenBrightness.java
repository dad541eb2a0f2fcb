/*
 * Judges whether the screen is too bright. At construction it reads the system brightness mode
 * and, only when that mode is 0 (manual), the current brightness as a whole percentage. getResult
 * and getExtraInfo then work from those stored values, so they reflect the settings at
 * construction time. The raw setting is 0–255: when Build.MANUFACTURER contains "Google" on
 * Android P or later, it is pushed through a square-root/logarithmic gamma curve into 0..65535
 * before becoming a percentage, and otherwise it is scaled linearly. Mode 1 (automatic) always
 * passes and gets its own message.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;
import com.fenvilix.healthchecker.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendationScreenBrightness implements RecommendationInterface {
    /**
     * Lowest value of the gamma space.
     */
    public static final int GAMMA_SPACE_MIN = 0;
    /**
     * Highest value of the gamma space.
     */
    public static final int GAMMA_SPACE_MAX = 65535;
    /**
     * Scale of the square-root part of the curve, used for normalized values up to 1.
     */
    private static final float R_TRANSFORM = 0.5f;
    /**
     * Constant added to the logarithmic part of the curve.
     */
    private static final float GAMMA_LOG_BASE = 0.5599107f;
    /**
     * Scaling factor of the logarithmic part of the curve.
     */
    private static final float GAMMA_LOG_SCALE = 0.17883277f;
    /**
     * Offset subtracted from the normalized value before taking its logarithm.
     */
    private static final float GAMMA_LOG_OFFSET = 0.28466892f;
    private transient Context context;
    private float recommendedMaxScreenBrightness;
    /**
     * Stays 0 when the mode is automatic, since the constructor only reads brightness in manual
     * mode.
     */
    private float currentScreenBrightness = 0;
    private int screenBrightnessMode;
    /**
     * On Google devices with Android P or later, a percentage at or below this makes getExtraInfo
     * show the minimum-brightness message with displayMinimumBrightnessCutoff instead of the value
     * itself.
     */
    private int actualMinimumBrightnessCutoff = 21;
    private int displayMinimumBrightnessCutoff = 20;

    public RecommendationScreenBrightness(Context context, float recommendedMaxScreenBrightness) {
        this.recommendedMaxScreenBrightness = recommendedMaxScreenBrightness;
        this.context = context;
        this.screenBrightnessMode = getCurrentScreenBrightnessMode(context);
        // Mode 0 is manual, and it is also what a missing mode setting yields, since
        // getCurrentScreenBrightnessMode falls back to 0.
        if (screenBrightnessMode == 0) {
            this.currentScreenBrightness = getCurrentScreenBrightnessPercentage(context);
        }
    }

    /* Converts a linear value in [min, max] to the gamma space [GAMMA_SPACE_MIN, GAMMA_SPACE_MAX]. */
    public static int convertLinearToGammaFloat(float val, float min, float max) {
        // The normalized value is scaled by 12 so the curve is evaluated over 0..12. The
        // square-root branch reaches 0.5 at a value of 1; for example, 0.25 gives sqrt 0.5 × 0.5 =
        // 0.25. Larger values take the logarithmic branch.
        float ret;
        float normalizedVal = MathUtils.norm(min, max, val) * 12f;
        if (normalizedVal <= 1f) {
            ret = MathUtils.sqrt(normalizedVal) * R_TRANSFORM;
        } else {
            ret = GAMMA_LOG_BASE + GAMMA_LOG_SCALE * MathUtils.log(normalizedVal - GAMMA_LOG_OFFSET);
        }
        // ret is mapped onto GAMMA_SPACE_MIN..GAMMA_SPACE_MAX by MathUtils.lerp and rounded to an
        // int.
        return Math.round(MathUtils.lerp(GAMMA_SPACE_MIN, GAMMA_SPACE_MAX, ret));
    }

    /**
     * Returns 0 when the setting is missing, which the constructor then treats like manual mode.
     */
    private int getCurrentScreenBrightnessMode(Context context) {
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (android.provider.Settings.SettingNotFoundException ex) {
        }

        return brightnessMode;
    }

    private int getCurrentScreenBrightnessPercentage(Context context) {
        int brightness = 0;
        try {

            float floatBrightness = Settings.System.getFloat(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            if (Build.MANUFACTURER.contains("Google") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // The 0–255 setting is converted to gamma space, then divided over 0..65535 by
                // getPercentage and scaled to 0–100; floor truncates, so 99.9 becomes 99.
                double percentage = getPercentage(convertLinearToGammaFloat(floatBrightness, GAMMA_SPACE_MIN, 255), GAMMA_SPACE_MIN, GAMMA_SPACE_MAX) * 100;
                brightness = (int) Math.floor(percentage);

                // Values in the low range are shifted down by 3
                if (brightness > 3 && brightness <= 18) {
                    // Only 4..18 move: 10 becomes 7 and 18 becomes 15, while 3 and 19 stay as they
                    // are.
                    brightness = brightness - 3;
                }

            } else {
                // Linear path: a raw 128 gives 128 / 255 × 100 ≈ 50.2, rounded to 50.
                brightness = Math.round((floatBrightness / 255f) * 100f);
            }

        } catch (android.provider.Settings.SettingNotFoundException ex) {
        }

        // Stays 0 if the brightness setting is missing.
        return brightness;
    }

    /**
     * Clamps to 0..1 before scaling, so values outside [min, max] give 0 or 1; for example, 32768
     * over 0..65535 gives about 0.5.
     */
    private double getPercentage(double val, int min, int max) {

        if (val > max) {
            return 1d;
        }

        if (val < min) {
            return 0d;
        }

        val = val - min;

        return (val / (max - min));
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> pointList = new ArrayList<>();

        // The recommended maximum is rounded to a whole number before being formatted into the
        // message.
        String text = String.format(context.getString(R.string.recommendations__screen_brightness_message), Math.round(this.recommendedMaxScreenBrightness));
        RecommendationPointDTO recommendPoint = new RecommendationPointDTO(text);
        pointList.add(recommendPoint);

        return pointList;
    }

    @Override
    public RecommendationResultState getResult(Context context) {

        if (screenBrightnessMode == 1) {
            return RecommendationResultState.PASSED;
        }

        // Reaching the recommendation counts as a failure: with both values at 50 the result is
        // FAILED.
        if (currentScreenBrightness >= recommendedMaxScreenBrightness) {
            return RecommendationResultState.FAILED;
        }

        return RecommendationResultState.PASSED;
    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__screen_brightness);
    }

    @Override
    public Drawable getImage(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_screen_brightness);
    }

    @Override
    public String getExtraInfo(Context context) {
        String extra;

        // Checks run in order: automatic mode first, then the low-brightness message on Google
        // devices with Android P or later, and otherwise the stored percentage.
        if (screenBrightnessMode == 1) {
            extra = context.getString(R.string.recommendations__your_screen_brightness_is_auto);
        } else if (currentScreenBrightness <= this.actualMinimumBrightnessCutoff && Build.MANUFACTURER.contains("Google") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            extra = String.format(context.getString(R.string.recommendations__minimum_brightness_cutoff), this.displayMinimumBrightnessCutoff);
        } else {
            extra = String.format(context.getString(R.string.recommendations__your_screen_brightness), Math.round(currentScreenBrightness));
        }

        return extra;
    }
}
