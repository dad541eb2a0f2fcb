/*
 * Holds one fault code from the fault-check config as Gson reads it: its key, the tests linked to
 * it, display text and recommendation points. The key is fixed by the constructor and is also the
 * toString value. Text and recommendations have setters, so they can be filled in after parsing.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.io.Serializable;
import java.util.List;

public class FCFaultCodeDTO implements Serializable {

    @SerializedName( value = "Key", alternate = "key" )
    private final String faultCodeCMSKey;
    @SerializedName( value = "Tests", alternate = "tests" )
    private List<TestNameDTO> testNameDTOS;
    @Expose
    @SerializedName( value = "text" )
    private String faultCodeText;
    @Expose
    @SerializedName( value = "recommendations" )
    private List<RecommendationPointDTO> recommendations;

    public FCFaultCodeDTO(String faultCodeCMSKey) {
        this.faultCodeCMSKey = faultCodeCMSKey;
    }

    public String getFaultCodeCMSKey() {
        return this.faultCodeCMSKey;
    }

    public String getFaultCodeText() {
        return this.faultCodeText;
    }

    public List<RecommendationPointDTO> getRecommendations() {
        return this.recommendations;
    }

    public List<TestNameDTO> getTestNameDTOS() {
        return this.testNameDTOS;
    }

    public void setFaultCodeText(String faultCodeText) {
        this.faultCodeText = faultCodeText;
    }

    public void setRecommendations(List<RecommendationPointDTO> recommendations) {
        this.recommendations = recommendations;
    }

    @Override
    public String toString() {
        return this.faultCodeCMSKey;
    }
}
