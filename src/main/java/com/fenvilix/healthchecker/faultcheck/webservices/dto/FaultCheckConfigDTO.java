/*
 * Top-level fault-check configuration as Gson reads it: fault codes, a journey id, providers, test
 * configs and recommendation thresholds. Each sits under one capitalised key with no lower-case
 * alternate. Getters read the lists and setters replace them whole. The class keeps them as
 * separate lists and does no cross-checking between them.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.io.Serializable;
import java.util.List;

public class FaultCheckConfigDTO implements Serializable {

    @Expose
    @SerializedName( value = "FaultCodes" )
    private List<FCFaultCodeDTO> faultCodes;
    /**
     * The key is exactly "Journey_id", with that mixed case; TestConfigDTO uses the same key for
     * its own journey id.
     */
    @Expose
    @SerializedName( value = "Journey_id" )
    private String journeyId;
    @Expose
    @SerializedName( value = "Providers" )
    private List<FCProviderDTO> providers;
    /**
     * The elements are TestConfigDTO, the subclass that can hold nested tests and questions.
     */
    @Expose
    @SerializedName( value = "Tests" )
    private List<TestConfigDTO> tests;
    @Expose
    @SerializedName( value = "Thresholds" )
    private List<RecommendationThresholdDTO> thresholds;

    public List<FCFaultCodeDTO> getFaultCodes() {
        return this.faultCodes;
    }

    public String getJourneyId() {
        return this.journeyId;
    }

    public List<FCProviderDTO> getProviders() {
        return this.providers;
    }

    public List<TestConfigDTO> getTests() {
        return this.tests;
    }

    public List<RecommendationThresholdDTO> getThresholds() {
        return this.thresholds;
    }

    public void setFaultCodes(List<FCFaultCodeDTO> faultCodes) {
        this.faultCodes = faultCodes;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setProviders(List<FCProviderDTO> providers) {
        this.providers = providers;
    }

    public void setTests(List<TestConfigDTO> tests) {
        this.tests = tests;
    }

    public void setThresholds(List<RecommendationThresholdDTO> thresholds) {
        this.thresholds = thresholds;
    }
}
