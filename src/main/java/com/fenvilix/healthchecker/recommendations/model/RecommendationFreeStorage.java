/*
 * Checks free space on the data partition once, at construction, against a minimum in megabytes.
 * The same stored figure drives the pass or fail result, the icon and the displayed amount, which
 * switches to gigabytes above 1024.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendationFreeStorage implements RecommendationInterface {

    private float currentFreeStorage = 0f;
    private float minimumFreeStorageMB = 0f;

    public RecommendationFreeStorage(float minimumFreeStorageMB) {
        super();
        this.minimumFreeStorageMB = minimumFreeStorageMB;
        currentFreeStorage = getAvailableInternalMemorySizeMB();
    }

    /**
     * Integer division by one million drops the remainder, so 1,999,999 free bytes reports as 1.
     * The long result widens to float on return.
     */
    public static float getAvailableInternalMemorySizeMB() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long megAvailable = bytesAvailable / 1000000;
        return megAvailable;
    }

    @Override
    public String getExtraInfo(Context context) {
        // A value of exactly 1024 stays in the megabyte branch. A value of 5000 becomes 5000 /
        // 1024 = 4.88, which the one-decimal pattern shows as "4.9".
        if(currentFreeStorage > 1024) {
            NumberFormat formatter = new DecimalFormat("#.#");
            return String.format(context.getString(R.string.recommendations__your_free_storage_gb), formatter.format(currentFreeStorage / 1024));
        } else {
            return String.format(context.getString(R.string.recommendations__your_free_storage), Integer.toString(Math.round(currentFreeStorage)));
        }
    }

    @Override
    public RecommendationResultState getResult(Context context) {
        // Inclusive: free storage equal to the minimum passes.
        if(currentFreeStorage >= minimumFreeStorageMB) {
            return RecommendationResultState.PASSED;
        } else {
            return RecommendationResultState.FAILED;
        }
    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__storage);
    }

    @Override
    public Drawable getImage(Context context) {
        // Recomputes the result from the stored value, so the icon always matches getResult.
        if(getResult(context) == RecommendationResultState.PASSED) {
            return AppCompatResources.getDrawable(context, R.drawable.ic_storage_postive);
        } else {
            return AppCompatResources.getDrawable(context, R.drawable.ic_storage_negative);
        }
    }

    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> points = new ArrayList<>();
        // A minimum of 1536 gives 1.5, which Math.round turns into "2". A minimum of 1024 or less
        // is shown in megabytes.
        if(minimumFreeStorageMB > 1024) {
            String message = String.format(context.getString(R.string.recommendations__free_storage_message_gb), Integer.toString(Math.round(minimumFreeStorageMB / 1024)));
            points.add(new RecommendationPointDTO(message));
        } else {
            String message = String.format(context.getString(R.string.recommendations__free_storage_message), Integer.toString(Math.round(minimumFreeStorageMB)));
            points.add(new RecommendationPointDTO(message));
        }
        return points;
    }
}
