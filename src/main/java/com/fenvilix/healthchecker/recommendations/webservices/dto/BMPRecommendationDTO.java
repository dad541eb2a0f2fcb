package com.fenvilix.healthchecker.recommendations.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The BMP journey's recommendations answer: the list wrapped in an object.
 */
public class BMPRecommendationDTO implements Serializable {

    @SerializedName(value = "recommendations", alternate = {"Recommendations"})
    private List<RecommendationDTO> recommendations;

    /**
     * Never null: a missing list reads as empty.
     */
    public List<RecommendationDTO> getRecommendations() {
        return recommendations == null ? new ArrayList<>() : recommendations;
    }
}
