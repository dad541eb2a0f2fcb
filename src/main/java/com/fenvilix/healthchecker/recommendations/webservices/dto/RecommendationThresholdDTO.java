package com.fenvilix.healthchecker.recommendations.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One recommendation threshold the server configures, e.g. "cpu-usage-percent" with 80.
 */
public class RecommendationThresholdDTO implements Serializable {

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;
    @SerializedName(value = "Value", alternate = {"value"})
    private float value;

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }
}
