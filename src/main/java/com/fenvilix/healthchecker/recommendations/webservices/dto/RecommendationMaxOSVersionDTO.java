package com.fenvilix.healthchecker.recommendations.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The newest OS version the server knows for the device, which the OS recommendation compares
 * against.
 */
public class RecommendationMaxOSVersionDTO implements Serializable {

    @SerializedName(value = "MaxVersion", alternate = {"maxVersion"})
    private String maxVersion;

    public String getMaxVersion() {
        return maxVersion;
    }
}
