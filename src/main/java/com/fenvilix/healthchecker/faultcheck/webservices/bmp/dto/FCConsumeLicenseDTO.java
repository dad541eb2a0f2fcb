/*
 * Data object mapped by Gson from a JSON reply that carries a journey id, a maximum age and a
 * nested FCConfigurationDTO. It is Serializable, as is the nested configuration type.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FCConsumeLicenseDTO implements Serializable {
    @Expose
    @SerializedName(value = "journey_id")
    private String journeyId;
    /**
     * An Integer wrapper, so a missing max_age stays null instead of becoming 0.
     */
    @Expose
    @SerializedName(value = "max_age")
    private Integer maxAge;
    /**
     * The whole configuration arrives nested inside this object; it is null if the key is absent.
     */
    @Expose
    @SerializedName(value = "ntf_configuration")
    private FCConfigurationDTO ntfConfiguration;

    public String getJourneyId() {
        return journeyId;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public FCConfigurationDTO getNtfConfiguration() {
        return ntfConfiguration;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public void setNtfConfiguration(FCConfigurationDTO ntfConfiguration) {
        this.ntfConfiguration = ntfConfiguration;
    }
}
