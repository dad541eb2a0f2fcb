/*
 * Reports the days since the last boot as a recommendation that fails once uptime exceeds a
 * recommended number of days. Uptime is read once, at construction, from
 * SystemClock.elapsedRealtime, which counts time since boot including deep sleep.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

public class RecommendationLastRestart implements RecommendationInterface {

    private float recommendedLastRestartDays;
    float lastRestartDays = 0f;

    public RecommendationLastRestart(float recommendedLastRestartDays) {
        super();
        this.recommendedLastRestartDays = recommendedLastRestartDays;
        // The divisions run on long values before the float assignment, so days are truncated: 2
        // days and 23 hours gives 2.
        lastRestartDays = SystemClock.elapsedRealtime() / 1000 / 60 / 60 / 24;

    }

    @Override
    public String getExtraInfo(Context context) {
        return String.format(context.getString(R.string.recommendations__your_last_reboot_time), Integer.valueOf(Math.round(lastRestartDays)));
    }

    @Override
    public RecommendationResultState getResult(Context context) {
        // Only strictly greater fails. With a recommendation of 7, an uptime of 7 whole days still
        // passes and 8 fails.
        if(lastRestartDays > recommendedLastRestartDays) {
            return RecommendationResultState.FAILED;
        } else {
            return RecommendationResultState.PASSED;
        }
    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__last_reboot);
    }

    @Override
    public Drawable getImage(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_restart);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> points = new ArrayList<>();
        // Shows the recommended limit, rounded to a whole number of days.
        String message = String.format(context.getString(R.string.recommendations__reboot_device_message), Integer.valueOf(Math.round(recommendedLastRestartDays)));
        points.add(new RecommendationPointDTO(message));
        return points;
    }
}
