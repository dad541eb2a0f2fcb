/*
 * Keeps server-supplied recommendation thresholds and the maximum OS version in a private
 * SharedPreferences file, with one editor shared by every write. A needsRefresh flag reads true
 * until setMaxOSVersion stores a non-empty version and sets it false; markNeedsRefresh sets it
 * back to true. Each put is committed right away, so values are on disk when the call returns.
 */
package com.fenvilix.healthchecker.recommendations.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.List;

public class RecommendationThresholdSharedPrefs {


    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public RecommendationThresholdSharedPrefs(Context context) {

        this.prefs = context.getSharedPreferences("RecommendationThresholdPrefsFile", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public void setMaxOSVersion(String maxOSVersion) {

        // A null or empty version leaves both the stored version and the refresh flag unchanged.
        if(maxOSVersion ==null || maxOSVersion.isEmpty()){
            return;
        }

        editor.putBoolean("needsRefresh", false).commit();
        editor.putString("maxOSVersion", maxOSVersion).commit();
    }

    public void markNeedsRefresh(){
        editor.putBoolean("needsRefresh", true).commit();
    }

    public boolean isNeedsRefresh() {
        // Defaults to true, so a flag that was never written reads as needing a refresh.
        return prefs.getBoolean("needsRefresh", true);
    }

    public String getMaxOSVersion() {
        return prefs.getString("maxOSVersion", null);
    }

    public void saveThresholds(List<RecommendationThresholdDTO> thresholds) {

        // Each threshold is stored under its own name, so a repeated name keeps the last value
        // written.
        if (thresholds == null || thresholds.isEmpty()) {
            return;
        }


        for (RecommendationThresholdDTO result : thresholds) {
            editor.putFloat(result.getName(), result.getValue()).commit();
        }
    }

    /**
     * Maps the enum to the key that saveThresholds must have stored as a DTO name; a key never
     * saved returns -1.
     */
    public float getThreshold(RecommendationThresholdType recommendationThresholdType) {

        String thresholdName = "";
        switch (recommendationThresholdType) {
            case CPU_USAGE_PERCENT:
                thresholdName = "cpu-usage-percent";
                break;
            case STORAGE_AVAILABLE_MB:
                thresholdName = "storage-available-mb";
                break;
            case LAST_BOOT_DAYS:
                thresholdName = "last-boot-days";
                break;
            case SCREEN_BRIGHTNESS_PERCENT:
                thresholdName = "screen-brightness-percent";
                break;
            case SCREEN_TIMEOUT_SECONDS:
                thresholdName = "screen-timeout-seconds";
                break;
        }

        return prefs.getFloat(thresholdName, -1f);
    }

    public enum RecommendationThresholdType {
        SCREEN_BRIGHTNESS_PERCENT,
        STORAGE_AVAILABLE_MB,
        SCREEN_TIMEOUT_SECONDS,
        CPU_USAGE_PERCENT,
        LAST_BOOT_DAYS
    }
}
