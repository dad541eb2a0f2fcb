package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.webservices.dto.ProviderDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The "insurance_configuration" of the BMP consume-feature-license answer: the tests to run and the
 * provider, whose questions are the condition questions.
 */
public class InsuranceConfigurationDTO implements Serializable {

    @Expose
    @SerializedName("tests")
    private List<TestConfigDTOBase> tests;

    @Expose
    @SerializedName("provider")
    private ProviderDTO provider;

    public List<TestConfigDTOBase> getTests() {
        return tests;
    }

    public ProviderDTO getProvider() {
        return provider;
    }
}
