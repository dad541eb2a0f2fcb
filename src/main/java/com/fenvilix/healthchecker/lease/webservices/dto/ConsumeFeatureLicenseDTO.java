/*
 * Gson model of the consume-feature-license response. It carries the journey id, the lease
 * configuration and a max age.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumeFeatureLicenseDTO implements Serializable
{
    @SerializedName("journey_id")
    @Expose
    private String journeyId;
    @SerializedName("lease_configuration")
    @Expose
    private LeaseConfigurationDTO leaseConfiguration;
    /**
     * Boxed Integer, so it is null when the key is missing, and unboxing it to int would then
     * throw NullPointerException.
     */
    @SerializedName("max_age")
    @Expose
    private Integer maxAge;

    public String getJourneyId()
    {
        return this.journeyId;
    }

    public LeaseConfigurationDTO getLeaseConfiguration()
    {
        return this.leaseConfiguration;
    }

    public Integer getMaxAge()
    {
        return this.maxAge;
    }

    public void setJourneyId(String journeyId)
    {
        this.journeyId = journeyId;
    }

    public void setLeaseConfiguration(LeaseConfigurationDTO leaseConfiguration)
    {
        this.leaseConfiguration = leaseConfiguration;
    }

    public void setMaxAge(Integer maxAge)
    {
        this.maxAge = maxAge;
    }
}
