/*
 * Pairs a configuration key with a recommendation key, both mapped by Gson from snake_case JSON
 * keys. Unlike the other DTOs in this package, it does not implement Serializable.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThresholdRecommendation {
    @Expose
    @SerializedName(value = "config_key")
    private String configKey;
    @Expose
    @SerializedName(value = "recommendation_key")
    private String recommendationKey;

    public String getConfigKey() {
        return configKey;
    }

    public String getRecommendationKey() {
        return recommendationKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public void setRecommendationKey(String recommendationKey) {
        this.recommendationKey = recommendationKey;
    }
}
