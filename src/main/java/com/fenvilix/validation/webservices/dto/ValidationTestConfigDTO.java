package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.webservices.dto.ProviderDTO;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;
import java.util.List;

/**
 * Validation test configuration: the journey id, the tests to run and the condition questions. It
 * is the answer of GET /api/v5/validation/device/{tagCode}/config and the "validation_configuration"
 * of the BMP consume-feature-license answer, where the questions come inside "provider".
 */
public class ValidationTestConfigDTO implements Serializable {

    @Expose
    @SerializedName(value = "Journey_id", alternate = {"journey_id"})
    private String journeyId;

    @Expose
    @SerializedName(value = "Tests", alternate = {"tests"})
    private List<TestConfigDTO> tests;

    @Expose
    @SerializedName(value = "Questions", alternate = {"questions"})
    private List<Question> questions;

    @Expose
    @SerializedName(value = "Provider", alternate = {"provider"})
    private ProviderDTO provider;

    public String getJourneyId() {
        return journeyId;
    }

    public List<TestConfigDTO> getTests() {
        return tests;
    }

    /**
     * The questions sent at top level, else those of the provider; null when neither is sent.
     */
    public List<Question> getQuestions() {
        if (questions == null && provider != null) {
            return provider.getQuestions();
        }
        return questions;
    }
}
