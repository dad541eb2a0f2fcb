/*
 * Caches the fetched recommendation list as JSON in a private preferences file together with a
 * needsRefresh flag. Saving a non-empty list clears the flag, markRefreshNeeded and
 * clearRecommendations make it read true again, and loadRecommendations parses the stored JSON
 * back into a mutable list.
 */
package jaltaria.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationPrefs {
    public Context context;

    public final SharedPreferences prefs;
    /**
     * One editor is shared by all writes; each commit writes synchronously before returning.
     */
    public final SharedPreferences.Editor editor;

    public RecommendationPrefs(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("RecommendationsPrefsFile", 0);
        editor = prefs.edit();
    }

    public void clearRecommendations() {
        editor.clear().commit();
    }

    public void saveRecommendations(List<RecommendationDTO> recommendations) {
        // A null or empty list changes nothing, so neither the stored list nor the flag is
        // touched.
        if (recommendations != null && !recommendations.isEmpty()) {
            String items = serializeRecommendations(recommendations);

            // mark that we do not need a refresh
            editor.putBoolean("needsRefresh", false).commit();

            // store the list of recommendations
            editor.putString("recommendationsList", items).commit();
        }
    }

    public void markRefreshNeeded() {
        editor.putBoolean("needsRefresh", true).commit();
    }

    public boolean isRefreshNeeded() {
        // Defaults to true, so a fresh install or a cleared file reports that a refresh is needed.
        return prefs.getBoolean("needsRefresh", true);
    }

    public static String serializeRecommendations(List<RecommendationDTO> recommendations) {
        return new Gson().toJson(recommendations, new TypeToken<List<RecommendationDTO>>() {
        }.getType());
    }

    public static <T> List<T> parseRecommendations(String recommendation, Class<T[]> f) {
        T[] items = new Gson().fromJson(recommendation, f);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        return new ArrayList<>(Arrays.asList(items));
    }

    public List<RecommendationDTO> loadRecommendations() {
        String json = prefs.getString("recommendationsList", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            return parseRecommendations(json, RecommendationDTO[].class);
        }
    }
}
