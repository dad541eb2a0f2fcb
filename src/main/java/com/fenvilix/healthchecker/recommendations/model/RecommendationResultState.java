package com.fenvilix.healthchecker.recommendations.model;

/**
 * Outcome of a recommendation check. The checks here return PASSED or FAILED, and the CPU check
 * INDETERMINATE when it could not measure the usage.
 */
public enum RecommendationResultState {

    PASSED, FAILED, INFORMATION, INDETERMINATE

}
