/*
 * Configuration object mapped from JSON by Gson, holding a punch-out string, fault codes,
 * providers, test configs, recommendation thresholds and two mandatory-field flags.
 * FCConsumeLicenseDTO holds it under the key ntf_configuration. Each field carries @Expose, so it
 * stays included when Gson is set to drop unexposed fields, and @SerializedName fixes the JSON key
 * whatever the Java name.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCFaultCodeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.io.Serializable;
import java.util.List;

public class FCConfigurationDTO implements Serializable {
    @Expose
    @SerializedName(value = "customer_punch_out")
    private String customerPunchOut;
    /**
     * A list field is null when its key is absent from the JSON, not an empty list.
     */
    @Expose
    @SerializedName(value = "fault_codes")
    private List<FCFaultCodeDTO> faultCodes;
    /**
     * This key and serialMandatory are camelCase while the others are snake_case, so a key such as
     * imei_mandatory in the JSON would leave the field null.
     */
    @Expose
    @SerializedName(value = "imeiMandatory")
    private Boolean imeiMandatory;
    @Expose
    @SerializedName(value = "providers")
    private List<FCProviderDTO> providers;
    @Expose
    @SerializedName(value = "serialMandatory")
    private Boolean serialMandatory;
    @Expose
    @SerializedName(value = "tests")
    private List<TestConfigDTO> tests;
    @Expose
    @SerializedName(value = "thresholds")
    private List<RecommendationThresholdDTO> thresholds;

    public String getCustomerPunchOut() {
        return customerPunchOut;
    }

    public List<FCFaultCodeDTO> getFaultCodes() {
        return faultCodes;
    }

    /**
     * Returns the wrapper, which is null when the key was absent; unboxing it straight into a
     * boolean would throw a NullPointerException.
     */
    public Boolean getImeiMandatory() {
        return imeiMandatory;
    }

    public List<FCProviderDTO> getProviders() {
        return providers;
    }

    public Boolean getSerialMandatory() {
        return serialMandatory;
    }

    public List<TestConfigDTO> getTests() {
        return tests;
    }

    public List<RecommendationThresholdDTO> getThresholds() {
        return thresholds;
    }

    public void setCustomerPunchOut(String customerPunchOut) {
        this.customerPunchOut = customerPunchOut;
    }

    public void setFaultCodes(List<FCFaultCodeDTO> faultCodes) {
        this.faultCodes = faultCodes;
    }

    public void setImeiMandatory(Boolean imeiMandatory) {
        this.imeiMandatory = imeiMandatory;
    }

    public void setProviders(List<FCProviderDTO> providers) {
        this.providers = providers;
    }

    public void setSerialMandatory(Boolean serialMandatory) {
        this.serialMandatory = serialMandatory;
    }

    public void setTests(List<TestConfigDTO> tests) {
        this.tests = tests;
    }

    public void setThresholds(List<RecommendationThresholdDTO> thresholds) {
        this.thresholds = thresholds;
    }
}
