/*
 * Checks the screen-off timeout against a recommended value. The constructor reads
 * SCREEN_OFF_TIMEOUT once, in milliseconds, falling back to 0 if the setting is missing, and the
 * other methods use that stored value. The recommendation is given in seconds, so getResult scales
 * it by 1000 before comparing, and getExtraInfo reports the current value in seconds or minutes.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

public class RecommendationScreenTimeout implements RecommendationInterface {

    private float currentScreenTimeout = 0;
    private float recommendedScreenTimeout;

    public RecommendationScreenTimeout(Context context, float recommendedScreenTimeout) {
        this.recommendedScreenTimeout=recommendedScreenTimeout;
        try {
            this.currentScreenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (android.provider.Settings.SettingNotFoundException ex) {
            // A zero timeout passes any non-negative recommendation in getResult.
            this.currentScreenTimeout = 0;
            ex.printStackTrace();
        }
    }

    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> pointList = new ArrayList<>();

        String text = String.format(String.format(context.getString(R.string.recommendations__screen_timeout_message), Math.round(this.recommendedScreenTimeout)));
        RecommendationPointDTO recommendPoint = new RecommendationPointDTO(text);
        pointList.add(recommendPoint);

        return pointList;
    }

    @Override
    public RecommendationResultState getResult(Context context) {
        // The current timeout is in milliseconds, the recommended one in seconds
        if (currentScreenTimeout > recommendedScreenTimeout * 1000) {
            // Only a strictly longer timeout fails: with 30 recommended, 30000 ms passes and 60000
            // ms fails.
            return RecommendationResultState.FAILED;
        }

        return RecommendationResultState.PASSED;


    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__screen_timeout);
    }

    @Override
    public Drawable getImage(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_screen_timeout);
    }

    @Override
    public String getExtraInfo(Context context) {

        String extra = "";
        // Up to one minute is shown in seconds, so exactly 60000 reads as 60 seconds; longer
        // values are shown in minutes.
        if (currentScreenTimeout <= 60000) {
            extra = String.format(context.getString(R.string.recommendations__your_screen_timeout), Math.round(currentScreenTimeout / 1000));
        } else {
            // The division is done in float before rounding, so 90000 ms gives 1.5, which rounds
            // to 2 minutes.
            extra = String.format(context.getString(R.string.recommendations__your_screen_timeout_minutes), Math.round(currentScreenTimeout / 60000));
        }

        return extra;
    }

}
