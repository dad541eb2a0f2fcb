/*
 * Gson model of the lease configuration nested in ConsumeFeatureLicenseDTO. It groups the API
 * config, the provider, a customer punch-out string, whether IMEI and serial are mandatory, a
 * response-parsing flag, the session length and the test list. Every flag and number is boxed, so
 * each one is null when its key is missing. Callers must handle that null apart from false or
 * zero.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.webservices.dto.ProviderDTO;

import java.io.Serializable;
import java.util.List;

public class LeaseConfigurationDTO implements Serializable
{
    @SerializedName("apiConfig")
    @Expose
    private ApiConfigDTO apiConfig;
    /**
     * The only snake_case key in this class. The other keys are camelCase and must match exactly,
     * since none has an alternate.
     */
    @SerializedName("customer_punch_out")
    @Expose
    private String customerPunchOut;
    /**
     * Boxed Boolean: null when the key is absent. Writing if (getImeiMandatory()) would throw
     * NullPointerException then, while Boolean.TRUE.equals(...) treats null as false. The same
     * applies to the other Boolean fields.
     */
    @SerializedName("imeiMandatory")
    @Expose
    private Boolean imeiMandatory;
    @SerializedName("parseResponse")
    @Expose
    private Boolean parseResponse;
    @SerializedName("provider")
    @Expose
    private ProviderDTO provider;
    @SerializedName("serialMandatory")
    @Expose
    private Boolean serialMandatory;
    /**
     * Boxed Integer that is null when absent. This code does not define its unit.
     */
    @SerializedName("sessionLength")
    @Expose
    private Integer sessionLength;
    /**
     * Elements are declared as the base type TestConfigDTOBase.
     */
    @SerializedName("tests")
    @Expose
    private List<TestConfigDTOBase> tests;

    public ApiConfigDTO getApiConfig()
    {
        return this.apiConfig;
    }

    public String getCustomerPunchOut()
    {
        return this.customerPunchOut;
    }

    public Boolean getImeiMandatory()
    {
        return this.imeiMandatory;
    }

    public Boolean getParseResponse()
    {
        return this.parseResponse;
    }

    public ProviderDTO getProvider()
    {
        return this.provider;
    }

    public Boolean getSerialMandatory()
    {
        return this.serialMandatory;
    }

    public Integer getSessionLength()
    {
        return this.sessionLength;
    }

    public List<TestConfigDTOBase> getTests()
    {
        return this.tests;
    }

    public void setApiConfig(ApiConfigDTO apiConfig)
    {
        this.apiConfig = apiConfig;
    }

    public void setCustomerPunchOut(String customerPunchOut)
    {
        this.customerPunchOut = customerPunchOut;
    }

    public void setImeiMandatory(Boolean imeiMandatory)
    {
        this.imeiMandatory = imeiMandatory;
    }

    public void setParseResponse(Boolean parseResponse)
    {
        this.parseResponse = parseResponse;
    }

    public void setProvider(ProviderDTO provider)
    {
        this.provider = provider;
    }

    public void setSerialMandatory(Boolean serialMandatory)
    {
        this.serialMandatory = serialMandatory;
    }

    public void setSessionLength(Integer sessionLength)
    {
        this.sessionLength = sessionLength;
    }

    public void setTests(List<TestConfigDTOBase> tests)
    {
        this.tests = tests;
    }
}
