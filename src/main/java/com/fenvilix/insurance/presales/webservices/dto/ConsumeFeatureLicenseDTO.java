/*
 * Response body of the consume-feature-license call, mapped by Gson from journey_id,
 * insurance_configuration and max_age. Every field is a reference type, so a key missing from the
 * response leaves it null, not zero. Check maxAge for null before unboxing it to an int.
 */
package com.fenvilix.insurance.presales.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumeFeatureLicenseDTO implements Serializable {

    @SerializedName("journey_id")
    @Expose
    private String journeyId;

    @SerializedName("insurance_configuration")
    @Expose
    private InsuranceConfigurationDTO insuranceConfiguration;

    @SerializedName("max_age")
    @Expose
    private Integer maxAge;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public InsuranceConfigurationDTO getInsuranceConfiguration() {
        return insuranceConfiguration;
    }

    public void setInsuranceConfiguration(InsuranceConfigurationDTO insuranceConfiguration) {
        this.insuranceConfiguration = insuranceConfiguration;
    }

    public Integer getMaxAge() { return maxAge; }

    public void setMaxAge(Integer maxAge) { this.maxAge = maxAge; }

}
