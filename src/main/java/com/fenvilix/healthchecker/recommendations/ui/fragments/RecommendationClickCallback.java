package com.fenvilix.healthchecker.recommendations.ui.fragments;

import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;

/**
 * Told when a row of the recommendations list is tapped.
 */
public interface RecommendationClickCallback {
    void onRecommendationClick(RecommendationInterface recommendation);
}
