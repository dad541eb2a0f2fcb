package com.fenvilix.healthchecker.recommendations.model;

/**
 * Outcome of a recommendation check. The checks here return only PASSED or FAILED.
 */
public enum RecommendationResultState {

    PASSED, FAILED, INFORMATION, INDETERMINATE

}
