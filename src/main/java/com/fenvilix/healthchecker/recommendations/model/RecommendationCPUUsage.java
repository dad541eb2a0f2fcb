/*
 * Measures overall CPU load once, at construction, and reports it as a recommendation that fails
 * when usage reaches a configured percentage. readUsage samples the first line of /proc/stat twice
 * with a short pause between. It turns the change in the counters into a fraction, which the
 * constructor scales to a percentage used by getResult and getExtraInfo.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class RecommendationCPUUsage implements RecommendationInterface {

    private float currentCPUUsage = 0f;
    private float maxCPUUsagePercentagePercent;

    public RecommendationCPUUsage(float maxCPUUsagePercentagePercent) {
        super();
        this.maxCPUUsagePercentagePercent = maxCPUUsagePercentagePercent;
        // Construction blocks the calling thread for the sampling pause of about 360 ms. A
        // fraction of 0.25 is stored as 25.
        currentCPUUsage = readUsage() * 100;
    }

    private float readUsage() {
        float percent = 0.0f;
        long idleBefore = 0l;
        long workBefore = 0l;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            // The aggregate line starts with "cpu" followed by two spaces, so splitting on single
            // spaces leaves an empty entry at index 1 and the counters begin at index 2. Index 5
            // is taken as idle time, and indexes 2 to 4 and 6 to 8 are summed as work.
            String[] beforeLoadString = reader.readLine().split(" ");
            idleBefore = Long.parseLong(beforeLoadString[5]);
            workBefore = Long.parseLong(beforeLoadString[2])
                    + Long.parseLong(beforeLoadString[3]) + Long.parseLong(beforeLoadString[4])
                    + Long.parseLong(beforeLoadString[6]) + Long.parseLong(beforeLoadString[7])
                    + Long.parseLong(beforeLoadString[8]);

            try {
                // If the sleep is interrupted, the stack trace is printed and the second sample is
                // taken at once, over a shorter interval.
                Thread.sleep(360);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rewinds to read the same first line again, now with updated counters.
            reader.seek(0);
            String afterCPUInfo = reader.readLine();
            reader.close();

            String[] afterLoadString = afterCPUInfo.split(" ");

            long idleAfter = Long.parseLong(afterLoadString[5]);
            long workAfter = Long.parseLong(afterLoadString[2])
                    + Long.parseLong(afterLoadString[3]) + Long.parseLong(afterLoadString[4])
                    + Long.parseLong(afterLoadString[6]) + Long.parseLong(afterLoadString[7])
                    + Long.parseLong(afterLoadString[8]);

            long total = (workAfter - workBefore) + (idleAfter - idleBefore);

            // Only the deltas matter. If work rises by 90 and idle by 270, the total is 360 and
            // 90/360 gives 0.25. If no ticks elapsed, 0/0 in float yields NaN, which getResult
            // reports as INDETERMINATE. Only IOException is caught, so a field that does not parse
            // as a long throws out of the constructor.
            percent = (float) (workAfter - workBefore) / total;

        } catch (IOException ex) {
            ex.printStackTrace();
            percent = Float.NaN;
        }

        // Any IOException, including an unreadable /proc/stat, returns NaN: no measurement.
        return percent;
    }

    @Override
    public String getExtraInfo(Context context) {
        // Math.round of NaN returns 0, so usage that could not be measured is shown as 0 percent
        // here.
        return String.format(context.getString(R.string.recommendations__your_cpu_usage), Integer.valueOf(Math.round(currentCPUUsage)));
    }

    @Override
    public RecommendationResultState getResult(Context context) {
        // The limit is inclusive: usage equal to the maximum fails. Usage that could not be
        // measured (NaN) neither passes nor fails.
        if(Float.isNaN(currentCPUUsage)) {
            return RecommendationResultState.INDETERMINATE;
        } else if(currentCPUUsage >= maxCPUUsagePercentagePercent) {
            return RecommendationResultState.FAILED;
        } else {
            return RecommendationResultState.PASSED;
        }
    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__cpu);
    }

    @Override
    public Drawable getImage(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_cpu_icon);
    }

    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> points = new ArrayList<>();
        // The message shows the configured limit, not the measured usage, rounded to a whole
        // percent.
        String message = String.format(context.getString(R.string.recommendations__cpu_message), Integer.valueOf(Math.round(maxCPUUsagePercentagePercent)));
        points.add(new RecommendationPointDTO(message));
        return points;
    }
}
